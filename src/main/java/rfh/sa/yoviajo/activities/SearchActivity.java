/*
 * Lets the user type an origin and a destination, queries a remote schedule search over Volley and
 * lists the matching titles in a RecyclerView. A tap on the search button joins both fields and
 * passes them to doSearch, which normalizes them into mSearchTerm and, unless a request is
 * pending, calls showResults. When that finds nothing and a destination is set, showDestinyPlaces
 * searches again by the destination alone and filters titles by the text after the dash. All three
 * response handlers refill the shared mShownElements list for the adapter, and isLoadingSearch
 * holds back new requests until a response clears it.
 */
package rfh.sa.yoviajo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.BaseActivity;
import rfh.sa.yoviajo.model.ListElement;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.adapters.RecyclerListAdapter;

public class SearchActivity extends BaseActivity {

  private static final String TAG = "search_activity";

  private SmoothProgressBar mProgressBar;

  private RecyclerView mRecyclerView;
  private RecyclerListAdapter mAdapter;
  /**
   * Filled by getSchedulesForSearch; each load appends without clearing, so repeated loads
   * accumulate entries.
   */
  private List<ListElement> mListElements = new ArrayList<>();
  /**
   * The list handed to the adapter; showResults and showDestinyPlaces clear and refill it on every
   * response.
   */
  private List<ListElement> mShownElements = new ArrayList<>();
  /**
   * Normalized matching key for each title of the latest full load, indexed like that response's
   * array and rebuilt on each load.
   */
  private String[] mSearchItems;
  private String[] seperateWords;

  @BindView(R.id.searchPlace)
  Button searchPlace;

  @BindView(R.id.edtInitialPlace)
  EditText edtInitialPlace;

  @BindView(R.id.edtFinalPlace)
  EditText edtFinalPlace;

  @BindView(R.id.swap)
  ImageButton swap;

  private View mRootView;
  private Snackbar snackbar;
  /**
   * True from the start of a request until its response is handled; while true, doSearch only
   * stores the new term instead of sending a request.
   */
  private boolean isLoadingSearch = false;

  /**
   * The encoded search term is appended to the end of url, with spaces already turned into '+'.
   * The delimiter splits a title at any run of en dashes or hyphens, so 'A – B' gives 'A ' and '
   * B'.
   */
  private String mSearchTerm = "", url =
      "https://schedules.example/chronos/?json=get_search_results&post_type=horarios&count=20&include=id%2Ctitle%2Cslug&search=",
      delimiter = "[–-]+";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ButterKnife.bind(this);

    mProgressBar = (SmoothProgressBar) findViewById(R.id.progressbar_toolbar);
    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    mRootView = findViewById(R.id.rootView);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The adapter starts on mListElements but is attached to the RecyclerView only inside a
    // response handler, so the list stays blank until results first arrive.
    mAdapter = new RecyclerListAdapter(this, mListElements);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    // set up the RecyclerView
    mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    changeProgressBar(false);
  }

  /**
   * Loads the full list only when ApplicationController reports a connection; otherwise a long
   * snackbar offers a retry that calls getSchedulesForSearch without checking the connection
   * again.
   */
  private void getSchedules() {
    if (ApplicationController.getInstance().checkInternetConnection()) {
      getSchedulesForSearch();
    } else {
      Snackbar.make(mRootView, getString(R.string.no_connection), Snackbar.LENGTH_LONG)
          .setAction(getString(R.string.try_again), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              getSchedulesForSearch();
            }
          }).show();
    }
  }

  /**
   * Fetches every schedule from the search_url resource, appends each to mListElements and
   * mShownElements, and stores its normalized key in mSearchItems. On success it calls showResults
   * with the stored mSearchTerm, so a term typed while this load was pending is applied when it
   * finishes; an empty term just stops the progress bar.
   */
  private void getSchedulesForSearch() {
    changeProgressBar(true);
    isLoadingSearch = true;
    // "&#8211;" is the HTML entity for an en dash. It is turned into "-" so titles split on the
    // delimiter.
    JsonObjectRequest req = new JsonObjectRequest(getString(R.string.search_url), null, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        try {
          // If status isn't "ok" or the array is empty, the no-results message is shown, which
          // also clears isLoadingSearch and stops the progress bar.
          if (response.getString("status").equals("ok")) {
            JSONArray posts = response.getJSONArray("horarios");
            if (posts.length() > 0) {
              mSearchItems = new String[posts.length()];
              for (int i = 0; i < posts.length(); i++) {
                JSONObject schedule = posts.getJSONObject(i);
                ListElement newElement =
                    new ListElement(schedule.getInt("post_id"), schedule.getString("titulo").replace("&#8211;", "-"));
                mListElements.add(newElement);
                mShownElements.add(newElement);
                // NFD splits each accented letter into a base letter plus a mark, and the regex
                // then drops marks, spaces and punctuation: 'San José - Cartago' becomes
                // 'sanjosecartago'.
                mSearchItems[i] =
                    Normalizer.normalize(newElement.title, Normalizer.Form.NFD).toLowerCase().replaceAll("[^a-z0-9]", "");
              }
              mAdapter.setItems(mShownElements);
              mAdapter.notifyDataSetChanged();
              mRecyclerView.setAdapter(mAdapter);
              isLoadingSearch = false;
              showResults(mSearchTerm);
              changeProgressBar(false);
            } else {
              noResultMessageView();
            }
          } else {
            noResultMessageView();
          }
        } catch (JSONException e) {
          noResultMessageView();
          Log.e(TAG, "Error getting posts");
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        isLoadingSearch = false;
        changeProgressBar(false);
        Snackbar.make(mRootView, getString(R.string.no_connection), Snackbar.LENGTH_LONG).setAction(getString
            (R.string.try_again), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            getSchedulesForSearch();
          }
        }).show();
      }
    });
    // Every request in this activity is queued under the same TAG.
    ApplicationController.getInstance().addToRequestQueue(req, TAG);
  }

  /**
   * Turns the joined field text into the search term. Example: 'San José Cartago' loses 'San ' to
   * give 'José Cartago', the accent step gives 'Jose Cartago', spaces become '+', and lowercasing
   * yields 'jose+cartago'.
   */
  private void doSearch(String query) {
    // The no-results snackbar is indefinite, so one left from an earlier search is dismissed
    // first.
    if ((snackbar != null) && snackbar.isShown()) {
      snackbar.dismiss();
    }
    changeProgressBar(true);

    // The match includes the trailing space, so 'san' at the very end of the trimmed text is kept.
    mSearchTerm = query.replace("san ", "");
    mSearchTerm = mSearchTerm.replace("San ", "");
    mSearchTerm = mSearchTerm.replace("á", "a");
    mSearchTerm = mSearchTerm.replace("é", "e");
    mSearchTerm = mSearchTerm.replace("í", "i");
    mSearchTerm = mSearchTerm.replace("ó", "o");
    mSearchTerm = mSearchTerm.replace("ú", "u");
    mSearchTerm = mSearchTerm.replace("ñ", "n");
    mSearchTerm = mSearchTerm.replace(" ", "+");
    mSearchTerm = mSearchTerm.toLowerCase();
    // While a request is pending the term is only stored; a pending getSchedulesForSearch reads it
    // when its response arrives, but a pending showResults or showDestinyPlaces does not.
    if (!isLoadingSearch) {
      showResults(mSearchTerm);
    }

    Log.i("", mSearchTerm);
  }

  /**
   * Sends the term to the search URL and shows every returned post without filtering, and an empty
   * term sends nothing and just stops the progress bar. A reply of 'ok' with no posts falls back
   * to showDestinyPlaces when the destination field has text and otherwise shows the no-results
   * snackbar. Any other status shows an error toast.
   */
  public void showResults(final String searchTerm) {
    if (!searchTerm.isEmpty()) {
      changeProgressBar(true);
      isLoadingSearch = true;
      String requestUrl = url + searchTerm;
      JsonObjectRequest request = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          try {
            // Cleared before the status check, so a failed or empty reply also leaves
            // mShownElements empty.
            mShownElements.clear();
            if (response.getString("status").equals("ok")) {
              JSONArray posts = response.getJSONArray("posts");
              if (posts.length() > 0) {
                for (int i = 0, size = posts.length(); i < size; i++) {
                  JSONObject schedule = posts.getJSONObject(i);
                  int id = schedule.getInt("id");
                  String title = schedule.getString("title").replace("&#8211;", "-");
                  ListElement listElement = new ListElement(id, title);
                  mShownElements.add(listElement);
                }
                mAdapter.setItems(mShownElements);
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setAdapter(mAdapter);
                isLoadingSearch = false;
                changeProgressBar(false);
                mRecyclerView.setVisibility(View.VISIBLE);
                changeProgressBar(false);
              } else {
                if (!edtFinalPlace.getText().toString().isEmpty()) {
                  // Rebuilds a term from the destination alone, using the same replacements as
                  // doSearch except lowercasing; 'San Ramón' becomes 'Ramon'.
                  String destinyTerm =
                      edtFinalPlace.getText().toString().trim().replace("san ", "").replace("San ", "").replace("á", "a")
                          .replace("é", "e").replace("í", "i").replace("ó", "o").replace("ú", "u").replace("ñ", "n")
                          .replace(" ", "+");
                  // isLoadingSearch stays true on this path until showDestinyPlaces handles its
                  // response, so terms typed meanwhile are only stored.
                  showDestinyPlaces(destinyTerm);
                } else {
                  noResultMessageView();
                }
              }
            } else {
              Toast.makeText(SearchActivity.this, "Ha ocurrido un error con la conexión a internet, por favor vuelve a" +
                  " intentarlo.", Toast.LENGTH_SHORT).show();
              isLoadingSearch = false;
              changeProgressBar(false);
            }
            mAdapter.notifyDataSetChanged();
          } catch (Exception e) {
            noResultMessageView();
            Log.e(TAG, "Error getting posts");
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          isLoadingSearch = false;
          changeProgressBar(false);
          Snackbar.make(mRootView, getString(R.string.no_connection), Snackbar.LENGTH_LONG).setAction(getString(R
              .string.try_again), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The retry reloads the full list, whose response then reruns showResults with the
              // stored term.
              getSchedulesForSearch();
            }
          }).show();
        }
      });
      ApplicationController.getInstance().addToRequestQueue(request, TAG);
    } else {
      changeProgressBar(false);
    }
  }

  /**
   * Searches by the destination alone and keeps a post only when a title segment after the first
   * dash contains the normalized destination. With key 'cartago', 'San José - Cartago' is kept but
   * 'Cartago - San José' is dropped, since its only match is segment 0. A title that matches in
   * several later segments is added once for each matching segment.
   */
  public void showDestinyPlaces(final String query) {
    String requestUrl = url + query;
    JsonObjectRequest req = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        try {
          mShownElements.clear();
          if (response.getString("status").equals("ok")) {
            JSONArray posts = response.getJSONArray("posts");
            if (posts.length() > 0) {
              String destination = edtFinalPlace.getText().toString().trim();
              // Normalized the same way as the title segments, so accents, case, spaces and
              // punctuation don't affect matching.
              destination = Normalizer.normalize(destination, Normalizer.Form.NFD).toLowerCase().replaceAll("[^a-z0-9]", "");
              for (int i = 0, size = posts.length(); i < size; i++) {
                JSONObject schedule = posts.getJSONObject(i);
                int id = schedule.getInt("id");
                String title = schedule.getString("title").replace("&#8211;", "-");
                seperateWords = title.split(delimiter);
                for (int j = 0, sizeTitle = seperateWords.length; j < sizeTitle; j++) {
                  // Segment 0, the text before the first dash, is skipped, so a destination found
                  // only there does not match.
                  if (j != 0) {
                    String myTitle = seperateWords[j].trim();
                    if (Normalizer.normalize(myTitle, Normalizer.Form.NFD).toLowerCase().replaceAll("[^a-z0-9]", "")
                        .contains(destination)) {
                      ListElement listElement = new ListElement(id, title);
                      mShownElements.add(listElement);
                    }
                  }
                }
              }
              // Posts can arrive and all fail the filter; that case is also reported as no
              // results.
              if (mShownElements.size() == 0) {
                noResultMessageView();
              } else {
                mAdapter.setItems(mShownElements);
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setAdapter(mAdapter);
                isLoadingSearch = false;
                changeProgressBar(false);
                mRecyclerView.setVisibility(View.VISIBLE);
              }
            } else {
              noResultMessageView();
            }
          } else {
            noResultMessageView();
          }
        } catch (Exception e) {
          noResultMessageView();
          Log.e(TAG, "Error getting posts");
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        isLoadingSearch = false;
        changeProgressBar(false);
        Snackbar.make(mRootView, getString(R.string.no_connection), Snackbar.LENGTH_LONG).setAction(getString(R
            .string.try_again), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            getSchedulesForSearch();
          }
        }).show();
      }
    });
    ApplicationController.getInstance().addToRequestQueue(req, TAG);
  }

  /**
   * Shows an indefinite no-results snackbar whose action opens ReportActivity, but only when the
   * stored snackbar isn't already on screen, so repeated calls don't stack them. Either way it
   * clears isLoadingSearch and stops the progress bar, which is how the failure paths that call it
   * end a pending search.
   */
  public void noResultMessageView() {
    if (snackbar != null) {
      if (!snackbar.isShown()) {
        snackbar = Snackbar.make(mRootView, "No se encontraron resultados", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Reportar", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            startActivity(new Intent(SearchActivity.this, ReportActivity.class));
          }
        });
        snackbar.show();
      }
    } else {
      snackbar = Snackbar.make(mRootView, "No se encontraron resultados", Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction("Reportar", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(SearchActivity.this, ReportActivity.class));
        }
      });
      snackbar.show();
    }
    isLoadingSearch = false;
    changeProgressBar(false);
  }

  /**
   * Resets the screen for a new search by hiding the results, clearing both fields and showing the
   * search button.
   */
  public void startSearchView() {
    mRecyclerView.setVisibility(View.GONE);
    edtInitialPlace.setText("");
    edtFinalPlace.setText("");
    searchPlace.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  private void showSnackBar(String message, boolean isLong) {
    if (isLong) {
      Snackbar.make(mRootView, message, Snackbar.LENGTH_LONG).show();
    } else {
      Snackbar.make(mRootView, message, Snackbar.LENGTH_SHORT).show();
    }
  }

  /**
   * Hiding only calls progressiveStop and leaves the visibility as it is; showing also sets it
   * visible again after showNoConnectionMessage set it to GONE.
   */
  public void changeProgressBar(boolean visible) {
    if (visible) {
      mProgressBar.setVisibility(View.VISIBLE);
      mProgressBar.progressiveStart();
    } else {
      mProgressBar.progressiveStop();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home:
        NavUtils.navigateUpFromSameTask(this);
        return true;
      // This case has no return, so control falls through to the superclass call below.
      case R.id.action_searchview:
        changeProgressBar(false);
        startSearchView();
    }

    return super.onOptionsItemSelected(item);
  }

  @OnClick({R.id.swap, R.id.searchPlace})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.searchPlace:
        // The keyboard is closed through the destination field's window token before the search
        // runs.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edtFinalPlace.getWindowToken(), 0);
        if ((snackbar != null) && snackbar.isShown()) {
          snackbar.dismiss();
        }
        if (ApplicationController.getInstance().checkInternetConnection()) {
          // At least one field must have text, and a single filled field still searches: only
          // 'Cartago' gives ' Cartago' and the term '+cartago'.
          if (edtInitialPlace.getText().toString().isEmpty() && edtFinalPlace.getText().toString().isEmpty()) {
            Toast.makeText(SearchActivity.this, "Escribe un término de búsqueda", Toast.LENGTH_SHORT).show();
          } else {
            String search = edtInitialPlace.getText().toString().trim() + " " + edtFinalPlace.getText().toString().trim();

            doSearch(search);
          }
        } else {
          showNoConnectionMessage();
        }
        break;
      case R.id.swap:
        // Swaps the two fields' trimmed texts, so any surrounding spaces are dropped.
        String temp1 = edtInitialPlace.getText().toString().trim();
        String temp2 = edtFinalPlace.getText().toString().trim();
        edtInitialPlace.setText(temp2);
        edtFinalPlace.setText(temp1);
        break;
    }
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.activity_search;
  }

  /**
   * Sends a screen view to the analytics tracker on every resume, including each return to this
   * screen.
   */
  @Override
  public void onResume() {
    super.onResume();
    // Get tracker.
    Tracker t = ApplicationController.getInstance().getDefaultTracker();
    // Set screen name.
    t.setScreenName("Search Activity");
    // Send a screen view.
    t.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /**
   * Hides the progress bar and shows an indefinite snackbar. Its retry checks the connection again
   * and then either repeats the search with the current field text or shows this snackbar anew.
   * The retry does not make the empty-fields check that onClick makes.
   */
  private void showNoConnectionMessage() {
    mProgressBar.setVisibility(View.GONE);
    Snackbar bar = Snackbar.make(mRootView, R.string.no_connected, Snackbar.LENGTH_INDEFINITE);
    bar.setAction(R.string.try_again, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ApplicationController.getInstance().checkInternetConnection()) {
          mProgressBar.setVisibility(View.VISIBLE);

          String search = edtInitialPlace.getText().toString().trim() + " " + edtFinalPlace.getText().toString().trim();

          doSearch(search);
        } else {
          showNoConnectionMessage();
        }
      }
    });
    bar.show();
  }
}
