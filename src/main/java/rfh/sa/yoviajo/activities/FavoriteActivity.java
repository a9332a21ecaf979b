/*
 * Shows one saved favorite schedule as HTML in a text view and lets the user refresh it from the
 * network, remove it from favorites or add it back, and open the full tabbed schedule. A fragment
 * found by FRAGMENT_TAG holds the Schedule across recreation: onCreate either creates it and fills
 * the id and title from the intent extras, or reuses the one stored by onSaveInstanceState. The
 * rendered HTML and the favorite flag travel in the saved state, and only a fresh start reads the
 * local database through getFavorite. updateFavorite queues a request tagged with TAG, and
 * onDestroy cancels requests with that same tag.
 */
package rfh.sa.yoviajo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.BaseActivity;
import rfh.sa.yoviajo.fragments.FavoriteFragment;
import rfh.sa.yoviajo.model.Author;
import rfh.sa.yoviajo.model.Schedule;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.services.FavoritesService;

public class FavoriteActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Log tag, and also the tag for queued requests, so onDestroy can cancel exactly the requests
     * this screen started.
     */
    private static final String TAG = "fav_activity";
    /**
     * Lets onCreate find the fragment holding the schedule after the activity is recreated.
     */
    private static final String FRAGMENT_TAG = "fav_fragment";
    private FavoriteFragment mFavoriteFragment;
    private Schedule mSchedule;

    /**
     * Only set in onCreateOptionsMenu, and deleteFavorite changes its icon and title, so the menu
     * must be created before the delete action runs.
     */
    private MenuItem mMenuItem;
    private final FavoritesService mFavoritesService = new FavoritesService();
    /**
     * True while the schedule is stored as a favorite; false blocks network updates and switches
     * the menu action to "add again".
     */
    private boolean mScheduleExists;
    private static final String STATE_CONTENT_SHOWN = "schedule_content";
    private static final String STATE_SCHEDULE_EXISTS = "schedule_exists";

    /**
     * HTML that showContent renders; an empty string means nothing was built yet, so a restore
     * skips rendering.
     */
    private String mShownContent;

    @BindView(R.id.txtScheduleContent) TextView mTextViewContent;
    @BindView(R.id.favRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.float_button_view_complete) FloatingActionButton mFloatButtonWatchFull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound right after super.onCreate so the three annotated view fields are filled before
        // the code below uses them.
        ButterKnife.bind(this);

        TextView titleTextView = (TextView) findViewById(R.id.txtTitle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mFavoriteFragment = (FavoriteFragment)
                fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        // First creation: the fragment's own Schedule object gets the id and title from the extras
        // "idHorario" and "tituloHorario".
        if(mFavoriteFragment == null){

            mFavoriteFragment = new FavoriteFragment();
            mSchedule = mFavoriteFragment.getSchedule();
            mSchedule.id = getIntent().getExtras().getInt("idHorario");
            mSchedule.title = getIntent().getExtras().getString("tituloHorario");
            // Replaces the numeric HTML entity for an en dash with a plain hyphen, for example "A
            // &#8211; B" becomes "A - B".
            mSchedule.title = mSchedule.title.replace("&#8211;", "-");
            // Added without a container, only under its tag, so findFragmentByTag returns it when
            // the activity is recreated.
            fragmentManager.beginTransaction().add(mFavoriteFragment, FRAGMENT_TAG).commit();
        }
        else{
            // Recreated: reuse the schedule that onSaveInstanceState stored in the fragment.
            mSchedule = mFavoriteFragment.getSchedule();
        }

        // On restore the saved HTML is shown as is, without reading the database or the network
        // again.
        if(savedInstanceState != null){
            mShownContent = savedInstanceState.getString(STATE_CONTENT_SHOWN);
            mScheduleExists = savedInstanceState.getBoolean(STATE_SCHEDULE_EXISTS);
            if(!mShownContent.isEmpty()){
                showContent();
            }
        }
        else{
            // Fresh start: the schedule is assumed to be a favorite and is loaded from the local
            // database by the id set above.
            mShownContent = "";
            mScheduleExists = true;
            getFavorite();
        }

        // On a fresh start getFavorite has already replaced mSchedule with the database copy, so
        // this shows the stored title.
        titleTextView.setText(mSchedule.title);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        setupViewFullButton();
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh runs the same network update as the refresh menu action.
        updateFavorite();
    }

    private void setupViewFullButton(){
        mFloatButtonWatchFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ScheduleWithTabs only when online, passing the same extra keys this
                // activity reads in onCreate.
                if(ApplicationController.getInstance().checkInternetConnection()){
                    Intent scheduleTabsActivityIntent = new Intent(FavoriteActivity.this, ScheduleWithTabs.class);
                    scheduleTabsActivityIntent.putExtra("tituloHorario", mSchedule.title);
                    scheduleTabsActivityIntent.putExtra("idHorario", mSchedule.id);
                    startActivity(scheduleTabsActivityIntent);
                }
                else {
                    new MaterialDialog.Builder(FavoriteActivity.this)
                            .content("No tiene conexión a internet.\n Verifique la conexión para continuar")
                            .positiveText("Entendido")
                            .show();
                }
            }
        });
    }
    private void getFavorite(){
        // Replaces the in-memory schedule with the stored one looked up by id, so mSchedule.id
        // must be set first.
        mSchedule = mFavoritesService.getScheduleFromLocalDatabase(this, mSchedule.id);

        // Page layout: the title, the ticket price, the content, then "confirmed by" with the
        // author's name and description.
        mShownContent="<!DOCTYPE html>" +
                "<html><head></head><body>" +
                "<div><p><strong>" + mSchedule.title + "</strong></p></div>\n" +
                "<div><p><strong>" + getString(R.string.ticket_price) + ": </strong> " + mSchedule.rate + "</p></div>\n" +
                "<div>" + mSchedule.content + "</div>" +
                "<div><p><strong>" + getString(R.string.schedule_confirmed_by) +"</strong> " + mSchedule.author.name + "</p>\n" +
                "<p>" + mSchedule.author.description + "</p></div>\n" +
                "</body></html>";
        showContent();
    }

    private void updateFavorite(){
        // After a delete, no update is sent until the schedule is added back.
        if(mScheduleExists) {
            String url = "https://schedules.example/chronos/?json=get_post&post_id=" + String.valueOf(mSchedule.id) +
                    "&include=id,title,content,modified,mapa,author,noticias,complementario,tarifa" +
                    "&post_type=horarios";
            if (ApplicationController.getInstance().checkInternetConnection()) {
                // A swipe already shows the spinner; a menu-triggered refresh does not, so it is
                // switched on here.
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    setVisibilityOfProgressBar(true);
                }

                // A null body makes Volley send a GET; the response is parsed on success, and the
                // error listener only hides the spinner.
                JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each getInt or getString throws JSONException when a key is missing
                            // or has the wrong type, which jumps to the catch below.
                            Schedule newSchedule = new Schedule();
                            JSONObject objetoHorario = response.getJSONObject("post");

                            newSchedule.id = objetoHorario.getInt("id");
                            newSchedule.title = objetoHorario.getString("title");
                            newSchedule.title = newSchedule.title.replace("&#8211;", "-");
                            newSchedule.content = objetoHorario.getString("content");
                            newSchedule.modification = objetoHorario.getString("modified");
                            newSchedule.complementaryId = objetoHorario.getInt("complementario");

                            JSONObject autor = objetoHorario.getJSONObject("author");
                            newSchedule.author = new Author();
                            newSchedule.author.id = autor.getString("id");
                            newSchedule.author.name = autor.getString("name");
                            // A JSON null description becomes an empty string, so the page shows
                            // an empty paragraph instead of a null value.
                            if(!autor.isNull("description")) {
                                newSchedule.author.description = autor.getString("description");
                            }
                            else{
                                newSchedule.author.description="";
                            }

                            JSONObject datosMapa = objetoHorario.getJSONObject("mapa");
                            newSchedule.address = datosMapa.getString("address");
                            newSchedule.latitude = datosMapa.getDouble("lat");
                            newSchedule.longitude = datosMapa.getDouble("lng");

                            newSchedule.news = objetoHorario.getString("noticias");
                            newSchedule.rate = objetoHorario.getString("tarifa");
                            // An empty price is replaced by " " plus the "not available" text,
                            // with the leading space kept in the output.
                            if(newSchedule.rate.isEmpty()){
                                newSchedule.rate = " " + getString(R.string.not_available);
                            }
                            mShownContent="<!DOCTYPE html>" +
                                    "<html><head></head><body>" +
                                    "<div><p><strong>" + newSchedule.title + "</strong></p></div>\n" +
                                    "<div><p><strong>" + getString(R.string.ticket_price) + ": </strong> " + newSchedule.rate + "</p></div>\n" +
                                    "<div>" + newSchedule.content + "</div>" +
                                    "<div><p><strong>" + getString(R.string.schedule_confirmed_by) + " </strong> " + newSchedule.author.name + "</p>\n" +
                                    "<p>" + newSchedule.author.description + "</p></div>\n" +
                                    "</body></html>";
                            // mSchedule is replaced only after every field has parsed, so a parse
                            // error leaves the previous schedule and HTML in place.
                            mSchedule = newSchedule;
                            // Persists the fresh copy so the next fresh start shows it.
                            mFavoritesService.updateToLocalDatabase(FavoriteActivity.this, mSchedule);
                            setVisibilityOfProgressBar(false);
                            showContent();
                            Toast.makeText(FavoriteActivity.this,getString(R.string.schedule_updated),
                                    Toast.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            // Parse failure: the spinner is hidden and a network-error toast is
                            // shown, while the old content stays on screen.
                            Log.e(TAG, "Error al obtener el evento de yo viajo");
                            setVisibilityOfProgressBar(false);
                            Toast.makeText(FavoriteActivity.this, getString(R.string.network_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure only hides the spinner; no message is shown to the user.
                        VolleyLog.e("Error: ", error.getMessage());
                        setVisibilityOfProgressBar(false);
                    }
                });
                // Tagged with TAG so onDestroy can cancel it before the callbacks touch views.
                ApplicationController.getInstance().addToRequestQueue(req, TAG);
            } else {
                // Offline: nothing is queued, and the spinner started by a swipe is turned off.
                Toast t = Toast.makeText(this,
                        getString(R.string.no_connection),
                        Toast.LENGTH_SHORT);
                t.show();
                setVisibilityOfProgressBar(false);
            }
        }
        else{
            Toast t = Toast.makeText(this,
                    getString(R.string.cant_update_schedule),
                    Toast.LENGTH_SHORT);
            t.show();
            setVisibilityOfProgressBar(false);
        }
    }
    /**
     * Toggles the favorite. Removing deletes by id; adding back saves the in-memory mSchedule. In
     * both cases the flag, the menu icon and the title are flipped.
     */
    private void deleteFavorite(){
        if(mScheduleExists){
            int erasedId = mSchedule.id;
            mFavoritesService.deleteFavorite(this, erasedId);
            mScheduleExists = false;
            mMenuItem.setIcon(R.drawable.ic_action_add_fav);
            mMenuItem.setTitle(getString(R.string.add_again_favorite));
            Toast.makeText(this, "Horario eliminado de favoritos",
                    Toast.LENGTH_SHORT).show();
        }
        else{
            mFavoritesService.saveToLocalDatabase(this,mSchedule);
            mScheduleExists = true;
            mMenuItem.setIcon(R.drawable.ic_action_remove_fav);
            mMenuItem.setTitle(getString(R.string.delete_fav));
            Toast.makeText(this, "Horario agregado a favoritos",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showContent(){
        // Html.fromHtml turns the markup into styled text for the TextView.
        mTextViewContent.setText(Html.fromHtml(mShownContent));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_CONTENT_SHOWN, mShownContent);
        outState.putBoolean(STATE_SCHEDULE_EXISTS, mScheduleExists);
        // Stored in the fragment so the recreated activity takes the branch in onCreate that
        // reuses it.
        mFavoriteFragment.schedule = mSchedule;
        super.onSaveInstanceState(outState);
    }

    public void setVisibilityOfProgressBar(final boolean showProgress){
        // The spinner change is posted to this thread's looper with zero delay, so it runs on a
        // later loop pass instead of inside the current call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(showProgress);
            }
        },0);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_favorite;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragment_favorite, menu);
        // Kept for deleteFavorite; if the schedule was removed before recreation, the item starts
        // as "add again".
        mMenuItem = menu.findItem(R.id.action_delete_fav);
        if(!mScheduleExists){
            mMenuItem.setTitle(getString(R.string.add_again_favorite));
            mMenuItem.setIcon(R.drawable.ic_action_add_fav);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both handled items still fall through to the superclass call below.
        switch(id) {
            case R.id.action_actualizar_fav:
                updateFavorite();
                break;
            case R.id.action_delete_fav:
                deleteFavorite();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a "Favorite" screen view hit each time the screen resumes.
        Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();
        mTracker.setScreenName("Favorite");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still in flight, so no response updates this destroyed activity.
        ApplicationController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }
}
