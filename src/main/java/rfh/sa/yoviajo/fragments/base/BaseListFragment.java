/*
 * Base for paged list fragments that show titled rows in a ListView and load more as the user
 * scrolls near the end. When getmStringUrl returns null, rows come from the Firebase node
 * titlelist: the twenty newest first, then older batches counted back from lastkey. Otherwise rows
 * come from a paged JSON endpoint through Volley, with setPageToUrl choosing the page before each
 * request. onViewCreated starts the first load when the list is empty, onScroll triggers each
 * later one, and mIsRequestLoading keeps loads from overlapping. Failures show a Snackbar whose
 * retry repeats the first load, or a Toast for later JSON pages.
 */
package rfh.sa.yoviajo.fragments.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.ListElement;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.adapters.ListAdapter;

public abstract class BaseListFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * onScroll loads more once the last visible row is within this many rows of the end. Example:
     * 21 items including the footer, first visible 12, 7 visible: 21 - 2 = 19 <= 19, so a load
     * starts.
     */
    private static final int LOAD_MORE_TRIGGER = 2;
    private ListAdapter mListAdapter;
    private List<ListElement> mListElements;
    private ListView mListView;

    private ProgressBar mMainProgressBar;
    private View mFooterView;
    /**
     * Number of the next JSON page to request: 1 at start, raised after each non-empty page.
     */
    private int mRetrievedPage;
    private int mTotalPages;
    /**
     * Row count from the latest JSON response; getSchedulesJson treats 20 as a full page.
     */
    private int mLastResultCount;
    /**
     * Whether onScroll should request another JSON page; once it is false and the end of the list
     * is reached, the footer is removed.
     */
    private boolean mTheresMoreData;
    /**
     * Whether the footer should be attached; onViewCreated adds it again to a rebuilt view.
     */
    private boolean mTheresFooter;
    /**
     * Only records whether a view has been created before, so that the progress bar shows on the
     * first view alone.
     */
    private boolean mIsSavedInstanceState;
    private boolean mIsInternetAvailable;
    private boolean mIsRequestLoading;

    /**
     * Set before each Firebase batch so that only the first child visited sets lastkey.
     */
    private boolean isFirstSchedule = false;
    /**
     * Set once Firebase returns nothing older than lastkey; onScroll then stops calling
     * getMoreSchedules.
     */
    private boolean isLastCharge = false;
    private DatabaseReference firebase;
    /**
     * Holds one older Firebase batch so it can be reversed before joining mListElements.
     */
    private List<ListElement> tempListElement;
    /**
     * Firebase cursor: the key of the first child visited in the latest batch, used as endAt by
     * getMoreSchedules.
     */
    String lastkey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebase = FirebaseDatabase.getInstance().getReference();
        tempListElement = new ArrayList<>();
        mListElements = new ArrayList<>();
        mIsSavedInstanceState = false;
        mIsInternetAvailable = true;
        mRetrievedPage = 1;
        // The page is set before any request, so getmStringUrl already names page 1 when
        // onViewCreated reads it.
        setPageToUrl(mRetrievedPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mMainProgressBar = (ProgressBar) rootView.findViewById(R.id.pgbMain);
        mListView = (ListView) rootView.findViewById(R.id.mainListView);
        // Each new view gets a new adapter over the same mListElements, so rows loaded earlier
        // reappear without a request.
        mListAdapter = new ListAdapter(getActivity(), mListElements);
        mListView.setAdapter(mListAdapter);
        // The footer is inflated here but attached only when a loader finds more data, or by
        // onViewCreated when mTheresFooter is set.
        mFooterView = View.inflate(getActivity(), R.layout.list_footer, null);
        if (!mIsSavedInstanceState) {
            mMainProgressBar.setVisibility(View.VISIBLE);
            mIsSavedInstanceState = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!mIsInternetAvailable) {
            showNoConnectionMessage();
        }
        // Rows kept from an earlier view of this same instance are shown again, not fetched again.
        if (mListElements.isEmpty()) {
            // A null URL selects the Firebase source, here as in onScroll and in the retry action.
            if (ApplicationController.getInstance().checkInternetConnection()) {
                if (getmStringUrl() == null){
                    getSchedulesFromFirebase();
                } else {
                    getSchedulesJson(getmStringUrl());
                }
            } else {
                mIsInternetAvailable = false;
                showNoConnectionMessage();
            }
        }
        mListView.setOnScrollListener(this);
        // Calling setAdapter after addFooterView lets older platform versions, which only honour
        // footers added before setAdapter, show the footer.
        if (mTheresFooter) {
            mListView.addFooterView(mFooterView);
            mListView.setAdapter(mListAdapter);
        }
    }

    /**
     * Loads the last 20 children of titlelist once. Each key must parse as an int, since it
     * becomes the row id. On cancellation the error is only logged and mIsRequestLoading stays
     * set, so scrolling starts no load.
     */
    private void getSchedulesFromFirebase () {
        mIsRequestLoading = true;
        isFirstSchedule = true;
        Query qery = firebase.child("titlelist").limitToLast(20);
        qery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A first load run again (retry) starts the list and its paging over instead of
                // adding to the rows.
                mListElements.clear();
                isLastCharge = false;
                for (DataSnapshot snapShot : dataSnapshot.getChildren()){
                    mListElements.add(new ListElement(Integer.parseInt(snapShot.getKey()),
                            snapShot.child("title").getValue(String.class).replace("&#8211;","-")
                    ));
                    // Only the first child visited becomes lastkey, the cursor that
                    // getMoreSchedules pages back from.
                    if (isFirstSchedule && snapShot.getKey() != null) {
                        lastkey = snapShot.getKey();
                        isFirstSchedule = false;
                    }
                }
                // Firebase mode always assumes more rows may follow; getMoreSchedules removes the
                // footer once it finds none.
                if (!mTheresFooter) {
                    mListView.addFooterView(mFooterView);
                }
                mFooterView.setVisibility(View.VISIBLE);
                mTheresFooter = true;
                mTheresMoreData = true;
                mMainProgressBar.setVisibility(View.GONE);
                mIsRequestLoading = false;
                // This reverses the whole list, which holds only this batch, putting the newest
                // first.
                Collections.reverse(mListElements);
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(getmTag(), "Error al obtener los posts de yo viajo");
            }
        });
    }

    private void getSchedulesJson(String requestUrl) {
        mIsRequestLoading = true;
        JsonObjectRequest req = new JsonObjectRequest(requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mTotalPages = response.getInt("pages");
                            mLastResultCount = response.getInt("count");
                            JSONArray posts = response.getJSONArray("posts");

                            // Only a non-empty page advances mRetrievedPage. An empty one only
                            // hides the progress bar and clears mIsRequestLoading.
                            if (posts.length() > 0) {
                                JSONObject schedule;
                                for (int i = 0; i < posts.length(); i++) {
                                    schedule = posts.getJSONObject(i);
                                    mListElements.add(new ListElement(schedule.getInt("id"), schedule.getString("title").replace("&#8211;", "-")));
                                }
                                // A full page of 20, with more than one page in total, means more
                                // may follow, so the footer is attached. Example: pages 3 and
                                // count 20 show the footer, while count 7 clears both flags. With
                                // count 20 and pages 1 the flags keep their earlier values.
                                if (mLastResultCount == 20) {
                                    if (mTotalPages != 1) {
                                        mListView.addFooterView(mFooterView);
                                        mFooterView.setVisibility(View.VISIBLE);
                                        mTheresFooter = true;
                                        mTheresMoreData = true;
                                    }
                                } else {
                                    mTheresMoreData = false;
                                    mTheresFooter = false;
                                }
                                mMainProgressBar.setVisibility(View.GONE);
                                mListAdapter.notifyDataSetChanged();
                                getmListView().setAdapter(mListAdapter);
                                // After the first page this becomes 2, the page that onScroll
                                // requests next.
                                mRetrievedPage++;
                                mIsRequestLoading = false;
                            } else {
                                mMainProgressBar.setVisibility(View.GONE);
                                mIsRequestLoading = false;
                            }

                        } catch (JSONException e) {
                            Log.e(getmTag(), "Error al obtener los posts de yo viajo");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsRequestLoading = false;
                // A first-page network failure shows the Snackbar, whose retry calls
                // getSchedulesJson again with the unchanged page.
                showNoConnectionMessage();
            }
        });
        ApplicationController.getInstance().addToRequestQueue(req, getmTag());
    }

    public ListElement getListElement(int position) {
        return mListElements.get(position);
    }

    public ListView getmListView() {
        return mListView;
    }

    /**
     * Requests a later page; onScroll calls setPageToUrl(mRetrievedPage) just before, so
     * requestUrl names that page. New rows are appended after the current ones. An empty posts
     * array, like a JSONException, leaves mIsRequestLoading set, so onScroll starts no further
     * load.
     */
    private void getMoreSchedulesJson(String requestUrl) {
        mIsRequestLoading = true;
        JsonObjectRequest req = new JsonObjectRequest(requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mTotalPages = response.getInt("pages");
                            mLastResultCount = response.getInt("count");
                            JSONArray posts = response.getJSONArray("posts");
                            if (posts.length() > 0) {
                                JSONObject horario;
                                for (int i = 0; i < posts.length(); i++) {
                                    horario = posts.getJSONObject(i);
                                    mListElements.add(new ListElement(horario.getInt("id"), horario.getString("title").replace("&#8211;", "-")));
                                }
                                // mRetrievedPage still holds the number of the page just received.
                                // Example with pages 3: page 2 arrives with mRetrievedPage 2, so
                                // more remains; page 3 arrives with 3 == 3, so mTheresMoreData
                                // turns false and the next scroll to the end removes the footer.
                                if (mRetrievedPage == mTotalPages) {
                                    mTheresMoreData = false;
                                }
                                mListAdapter.notifyDataSetChanged();
                                mRetrievedPage++;
                                mIsRequestLoading = false;
                            }

                        } catch (JSONException e) {
                            Log.e(getmTag(), "Error al obtener los posts de yo viajo");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The flag is cleared and mRetrievedPage is left unchanged, so the next scroll to
                // the end requests the same page again.
                mIsRequestLoading = false;
                Toast errorToast = Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG);
                errorToast.show();
            }
        });
        ApplicationController.getInstance().addToRequestQueue(req, getmTag());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // This runs on every scroll callback, so mIsRequestLoading is what keeps a second request
        // from starting while one is in flight.
        if ((!mIsRequestLoading) && (totalItemCount - LOAD_MORE_TRIGGER <= firstVisibleItem + visibleItemCount)) {
            if (getmStringUrl() == null){
                if (!isLastCharge) {
                    getMoreSchedules();
                } else {
                    Log.i(getTag(), "no mas datos ");
                }
            } else if (mTheresMoreData) {
                // setPageToUrl must run first so that getmStringUrl names the page held in
                // mRetrievedPage.
                setPageToUrl(mRetrievedPage);
                getMoreSchedulesJson(getmStringUrl());
            } else {
                // With mRetrievedPage above 1 at least one page has arrived, so the footer is
                // removed if attached; both flags are cleared either way.
                if (mRetrievedPage > 1) {
                    mListView.removeFooterView(mFooterView);
                }
                mTheresFooter = false;
                mTheresMoreData = false;
            }
        }
    }

    /**
     * Loads at most 19 rows older than lastkey: the query ends at lastkey inclusive and takes the
     * last 20 by key, then skips lastkey itself. It does nothing when lastkey is null, leaving
     * mIsRequestLoading set. Example: rows 100 down to 81 are shown with lastkey 81; the query
     * returns 62..81, 81 is skipped, lastkey becomes 62, and 80..62 are appended after 81.
     */
    public void getMoreSchedules(){
        mIsRequestLoading = true;
        isFirstSchedule = true;
        tempListElement.clear();
        if (lastkey != null) {
            Query query = firebase.child("titlelist").orderByKey().endAt(lastkey).limitToLast(20);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The cursor is copied because the loop below replaces lastkey with the new
                    // batch's first key.
                    String lastKeyTemp = lastkey;
                    // A single child is taken to be the cursor row itself, so loading stops here.
                    if (dataSnapshot.getChildrenCount() == 1) {
                        isLastCharge = true;
                        // Nothing older is left, so the "loading more" footer goes.
                        mListView.removeFooterView(mFooterView);
                        mTheresFooter = false;
                    } else {
                        for (DataSnapshot snapShot : dataSnapshot.getChildren()) {
                            if (!snapShot.getKey().equals(lastKeyTemp)) {
                                tempListElement.add(new ListElement(Integer.parseInt(snapShot.getKey()),
                                        snapShot.child("title").getValue(String.class).replace("&#8211;", "-")
                                ));
                                if (isFirstSchedule) {
                                    lastkey = snapShot.getKey();
                                    isFirstSchedule = false;
                                }
                            }
                        }
                        mMainProgressBar.setVisibility(View.GONE);
                        mIsRequestLoading = false;
                        // Reversing puts the batch newest first, continuing the descending order
                        // of the rows already shown.
                        Collections.reverse(tempListElement);
                        mListElements.addAll(tempListElement);
                        mListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Its retry reloads the first Firebase batch, which clears the list and starts
                    // paging over.
                    showNoConnectionMessage();
                }
            });
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_list_base;
    }

    /**
     * Hides the progress bar and shows an indefinite Snackbar on getmRootView(), which must not be
     * null here.
     */
    private void showNoConnectionMessage(){
        mMainProgressBar.setVisibility(View.GONE);
        Snackbar bar = Snackbar.make(getmRootView(), R.string.no_connected, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIsInternetAvailable = true;
                        mMainProgressBar.setVisibility(View.VISIBLE);
                        // Retry from the same source the list was loaded from
                        if (getmStringUrl() == null) {
                            getSchedulesFromFirebase();
                        } else {
                            getSchedulesJson(getmStringUrl());
                        }
                    }
                });
        bar.show();
    }

    @Override
    public void onDestroy() {
        ApplicationController.getInstance().cancelPendingRequests(getmTag());
        super.onDestroy();
    }

    /**
     * Must make getmStringUrl name the given page; it is called with 1 in onCreate and with
     * mRetrievedPage before each later JSON page.
     */
    protected abstract void setPageToUrl(int page);
    /**
     * Returns the JSON endpoint for the current page, or null to load from Firebase instead.
     */
    protected abstract String getmStringUrl();
}
