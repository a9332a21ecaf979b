package rfh.sa.yoviajo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.FavoriteActivity;
import rfh.sa.yoviajo.activities.ScheduleWithTabs;
import rfh.sa.yoviajo.model.AuthenticationData;
import rfh.sa.yoviajo.model.Author;
import rfh.sa.yoviajo.model.ListElement;
import rfh.sa.yoviajo.model.Schedule;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.adapters.ListAdapter;
import rfh.sa.yoviajo.utilities.services.FavoritesService;

/**
 * Fragment to manage list of favorites
 */
public class FavoritesFragment extends DrawerFragment implements
        AdapterView.OnItemClickListener,
        ChildEventListener {

    private TextView mMessageTextView;
    private ListAdapter mListAdapter;
    private List<ListElement> mScheduleList;
    private ListView mListView;
    private DatabaseReference mFavoritesFirebaseRef;
    private FavoritesService mFavoritesService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScheduleList = new ArrayList<>();
        mFavoritesService = new FavoritesService();
        // The adapter holds this same list instance. It is only cleared and refilled in place, so
        // notifyDataSetChanged is enough to refresh the view.
        mListAdapter = new ListAdapter(getActivity(), mScheduleList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mMessageTextView = (TextView) getmRootView().findViewById(R.id.txtNoFav);
        mListView = (ListView) getmRootView().findViewById(R.id.list_favorites);
        return getmRootView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected String getmTag() {
        return "favorite_fragment";
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_favorites;
    }

    /**
     * Makes a call to a favorites agent that provides the list of current stored favorites
     */
    private void getFavorites() {
        // This should be done asynchronous
        mScheduleList.clear();
        // The read is synchronous and replaces the whole list with what is stored locally.
        mScheduleList.addAll(mFavoritesService.getFavoritesListFromLocal(getActivity()));
        if (mScheduleList != null) {
            if (mScheduleList.isEmpty()) {
                mMessageTextView.setVisibility(View.VISIBLE);
            } else {
                mMessageTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            Log.i(getmTag(), "an error has ocurred retrieving favorites");
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * In case user is logged in, add listeners to firebase favorites reference and
     *    sync local favorites with firebase favorites
     */
    private void manageFavorites() {
        // Listeners are attached at most once per fragment instance. Once the reference is set,
        // later onResume calls skip this block. While the user is signed out or offline the
        // reference stays null, so each resume tries again.
        if(mFavoritesFirebaseRef == null) {
            AuthenticationData authenticationData =
                    ApplicationController.getInstance().getAuthenticationData();
            if (authenticationData.isAuthenticated()
                    && ApplicationController.getInstance().checkInternetConnection()) {
                // Get a reference to favorites from firebase
                mFavoritesFirebaseRef = mFavoritesService.getUserFavoritesFromFirebase(getActivity());
                // Set this fragment as observer
                mFavoritesFirebaseRef.addChildEventListener(this);
                // A single-value read fires once with the whole favorites node. Local favorites
                // are uploaded only when that node is empty, so an existing remote list is never
                // duplicated. Each local id goes up as its own {"id": id} entry under a key
                // generated by push().
                mFavoritesFirebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Check if there's favorites on firebase database
                        if (dataSnapshot.getValue() == null) {
                            if(mScheduleList.size() > 0) {
                                for (int i = 0; i < mScheduleList.size(); i ++) {
                                    Map<String, Integer> favorite = new HashMap<String, Integer>();
                                    favorite.put("id", mScheduleList.get(i).id);
                                    mFavoritesFirebaseRef.push().setValue(favorite);
                                }
                                Log.i(getmTag(),
                                        "No favorites stored on firebase: should add to firebase");
                            } else {
                                Log.i(getmTag(),
                                        "nothing to sync");
                            }
                        }

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.i(getmTag(), "firebase error" + databaseError.getMessage());
                    }
                });

            }
        }
    }

    /* FIREBASE DATABASE LISTENER */
    /**
     * If the child added is not in the local list, the schedule is downloaded and saved to the
     *   local database. In this way, sync will be done every time a favorite list is loaded.
     */
    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        // Each remote child must hold an integer "id", since the Integer is unboxed straight into
        // an int here.
        int id = dataSnapshot.child("id").getValue(Integer.class);
        // Only ids missing from the local list are downloaded. Children echoed back from the
        // upload in manageFavorites, or already saved, trigger no request.
        if(!contains(mScheduleList, id)) {
            updateFavorite(id);
        }
        Log.i(getmTag(), "child added" + dataSnapshot.getValue()+": string "+ s);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        Log.i(getmTag(), "child changed" + dataSnapshot.getValue()+": string "+ s);
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        // The local list is reloaded first so the check below sees the current database; the
        // second reload shows the deletion.
        getFavorites();
        int id = dataSnapshot.child("id").getValue(Integer.class);
        if(contains(mScheduleList, id)) {
            mFavoritesService.deleteScheduleFromLocalDatabase(getActivity(), id);
            getFavorites();
        }
        Log.i(getmTag(), "child removed" + dataSnapshot.getValue());
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        Log.i(getmTag(), "child moved" + dataSnapshot.getValue()+": string "+ s);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.i(getmTag(), "data read canceled: " + databaseError.getMessage());
    }
    /**
     * Make the call to the schedules website to obtain last version of current favorites, so user
     *    is ensure that information will be up to date.
     * @param id id of the schedule to download
     */
    private void updateFavorite(int id) {
        // Make a request to the schedules JSON API
        String url =
                "http://schedules.example/chronos/?json=get_post&post_id="+String.valueOf(id)+
                        "&include=id,title,content,modified,mapa,author,noticias,complementario,tarifa&post_type=horarios";

        // Offline the call does nothing: no progress bar and no local copy of this favorite.
        if(ApplicationController.getInstance().checkInternetConnection()) {
            mCallback.onShowProgressBar(true);

            // Queued under getmTag(), so onDestroy cancels it if the fragment goes away before the
            // response arrives.
            JsonObjectRequest req = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Schedule newSchedule = new Schedule();
                                // Extracting json object from the response
                                JSONObject objetoHorario = response.getJSONObject("post");
                                newSchedule.id = objetoHorario.getInt("id");
                                // Titles may carry the HTML entity for an en dash; it is shown as
                                // a plain hyphen.
                                newSchedule.title = objetoHorario.getString("title").replace("&#8211;", "-");
                                newSchedule.content = objetoHorario.getString("content");
                                newSchedule.modification = objetoHorario.getString("modified");
                                // Each getInt or getString throws JSONException when its field is
                                // absent. That abandons the whole schedule with only a log line,
                                // and nothing is saved.
                                newSchedule.complementaryId = objetoHorario.getInt("complementario");

                                // Parse author
                                JSONObject autor = objetoHorario
                                        .getJSONObject("author");
                                newSchedule.author = new Author();
                                newSchedule.author.id = autor.getString("id");
                                newSchedule.author.name = autor.getString("name");
                                if(!autor.isNull("description")) {
                                    newSchedule.author.description = autor.getString("description");
                                } else {
                                    newSchedule.author.description = "";
                                }

                                JSONObject datosMapa = objetoHorario
                                        .getJSONObject("mapa");
                                newSchedule.address = datosMapa.getString("address");
                                newSchedule.latitude = datosMapa.getDouble("lat");
                                newSchedule.longitude = datosMapa.getDouble("lng");

                                newSchedule.news = objetoHorario.getString("noticias");
                                newSchedule.rate = objetoHorario.getString("tarifa");
                                // An empty rate is stored as the not-available text with a leading
                                // space, never as an empty string.
                                if(newSchedule.rate.isEmpty()) {
                                    newSchedule.rate = " " + getString(R.string.not_available);
                                }

                                mCallback.onShowProgressBar(false);

                                // Updates the current schedule in local database
                                mFavoritesService.saveToLocalDatabase(getActivity(), newSchedule);
                                // Reload so the newly saved favorite appears in the list.
                                getFavorites();

                            } catch (JSONException e) {
                                Log.e(getmTag(), "Error obtaining schedule from mi ruta");
                                mCallback.onShowProgressBar(false);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    mCallback.onShowProgressBar(false);
                }
            });
            // Adding request to request queue
            ApplicationController.getInstance().addToRequestQueue(req, getmTag());
        }
    }

    /**
     * Check if a schedule exists already in the list of favorites
     * @param scheduleList list of favorites
     * @param id id of the schedule
     * @return true if the schedule is in the list
     */
    protected boolean contains(List<ListElement> scheduleList, int id) {
        // Linear scan over the ids, so each remote child event costs O(n) in the list size.
        for (int i = 0, size = scheduleList.size(); i < size; i++)
            if (scheduleList.get(i).id == id)
                return true;
        return false;
    }

    /**
     * This method is called when an item is clicked and triggers display of schedule content
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /* When a list item is clicked, this method starts an intent to open the schedule
        *   activity with elements
        * */
        Intent intent;
        // If there's internet connection, enable full display with tabs (timetable[es]/[en])
        if (ApplicationController.getInstance().checkInternetConnection()) {
            // The screen is chosen by connectivity at click time, not when the list was loaded.
            intent = new Intent(getActivity(), ScheduleWithTabs.class);
        } else { // No internet connection: only display timetable in current language
            intent = new Intent(getActivity(), FavoriteActivity.class);
        }

        // The click position indexes mScheduleList directly, which matches the rows because the
        // adapter was built over that same list.
        intent.putExtra("tituloHorario", mScheduleList.get(position).title);
        intent.putExtra("idHorario", mScheduleList.get(position).id);
        startActivity(intent);
    }

    // Note: this is from Android fragment lifecycle
    @Override
    public void onResume() {
        // Local favorites are shown first, then synced with the remote copy when the user is
        // signed in and online.
        getFavorites();
        // Here we check if there is a user for getting or syncing favorites with firebase
        manageFavorites();

        // Needed so a long press on a row opens the delete menu handled in onContextItemSelected.
        registerForContextMenu(mListView);
        super.onResume();

        Tracker tracker =
                ApplicationController
                        .getInstance()
                        .getDefaultTracker();
        tracker.setScreenName("Favorites List Fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onDestroy() {
        // Pending downloads are cancelled and the child listener removed, so no callback reaches
        // this fragment after it is destroyed.
        ApplicationController.getInstance().cancelPendingRequests(getmTag());
        if(mFavoritesFirebaseRef != null) {
            mFavoritesFirebaseRef.removeEventListener(this);
        }
        super.onDestroy();
    }

    /* MENU CONTEXTUAL */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.fragment_favorite_context, menu);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // obtenemos el objeto seleccionado de la lista con su informacion
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();


        if (item.getItemId() == R.id.cnt_delete) {
            // info.position is the long-pressed row of mListView and indexes the same list the
            // adapter shows.
            int erasedId = mScheduleList.get(info.position).id;
            // Borrar favorito
            mFavoritesService.deleteFavorite(getActivity(), erasedId);
            // Reload from the local store so the deleted row disappears at once.
            getFavorites();
            Toast
                    .makeText(getActivity(), getString(R.string.favorite_deleted),
                    Toast.LENGTH_SHORT)
                    .show();
        } else{//Si no se seleccionó el menú deseado, lo registramos
            Log.e(getmTag(), "No se ha podido obtener el menu contextual");
        }
        return super.onContextItemSelected(item);
    }




}
