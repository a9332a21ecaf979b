/*
 * Shows flight arrivals in a RecyclerView, filled from a JSON array fetched over Volley and
 * refreshed by a swipe gesture or by a 25-second timer. onCreate builds the list and adapter once
 * and retains the fragment, so these fields outlive view recreation. onViewCreated does the first
 * fetch and starts the timer only once. Each timer tick hops to the UI thread and calls
 * updateFlights, which shows the spinner and calls getSchedules. The response replaces the
 * contents of mFlightList in place and notifies the adapter. onDestroy stops the timer and cancels
 * requests queued under TAG.
 */
package rfh.sa.yoviajo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.Flight;
import rfh.sa.yoviajo.model.FlightsAdapter;
import rfh.sa.yoviajo.utilities.ApplicationController;

public class FlightArrivalsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "frag_vuelos";


    // Global vars
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    private FlightsAdapter mFlightsAdapter;
    /**
     * Filled in place by getSchedules, never reassigned, and passed to the adapter at
     * construction; notifyDataSetChanged follows each refill.
     */
    private ArrayList<Flight> mFlightList;
    private String mUrl;
    /**
     * Because the instance is retained, this flag survives rotation, so the initial fetch and the
     * timer scheduling run on the first view creation only and a second schedule is never stacked.
     */
    private boolean mIsSavedInstance;
    private boolean mIsLoading, mIsConnected;
    /**
     * Daemon timer, so its thread does not keep the process alive; its tasks run on that
     * background thread, not the UI thread.
     */
    private Timer myTimer = new Timer("Temporizador", true);
    /**
     * Used as both the initial delay and the period: 25000 ms gives a first automatic fetch 25 s
     * after scheduling, then one every 25 s.
     */
    private final static int INTERVAL = 25000;//milisegundos = 25 segundos

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mFlightList = new ArrayList<>();
        mUrl = "http://schedules.example/aeris/consultar/WsLlegadas.php";

        mFlightsAdapter = new FlightsAdapter(mFlightList);
        mFlightsAdapter.setAdapterType(0);

        mIsConnected = true;
        mIsSavedInstance = false;
        // onCreate is therefore not rerun after a configuration change; only onCreateView and
        // onViewCreated run again against the kept fields.
        setRetainInstance(true); // for preserving the fragment across configuration changes
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_flights, container, false);

        // Views
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.cardList);
        mSwipeRefreshLayout = (SwipeRefreshLayout)
                mRootView.findViewById(R.id.swipeRefreshLayout);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // When offline at first creation, nothing is fetched and no timer starts, but the swipe
        // listener set below still lets the user fetch manually.
        if (!mIsSavedInstance) {
            if(ApplicationController.getInstance().checkInternetConnection()) {
                // Refresh items
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                });
                getSchedules();
                mIsSavedInstance = true;
                //activar timer para actualizar horarios
                myTimer.scheduleAtFixedRate(new MyTask(), INTERVAL, INTERVAL);

            } else {
                mIsConnected = false;
            }
        }

        // Set on every view creation because the RecyclerView is new each time, while the adapter
        // is the retained one.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(mFlightsAdapter);

        // Indicating that will loading when refresh is triggered
        mSwipeRefreshLayout.setOnRefreshListener(this);

    }

    /**
     * Runs asynchronously and returns at once. Volley calls the listeners below on the main
     * thread, and the TAG on the request lets onDestroy cancel it.
     */
    private void getSchedules() {
        mIsLoading = true;

        // making fresh volley request and getting json
        JsonArrayRequest req = new JsonArrayRequest(mUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Parsing json aray
                            if(response.length() > 0) {
                                mFlightList.clear();
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject horario = response.getJSONObject(i);
                                    // Each element must hold all seven string keys; a missing one
                                    // throws JSONException, which ends the loop early.
                                    mFlightList.add(new Flight(horario.getString("vuelo"),
                                            horario.getString("aerolinea"),
                                            horario.getString("procedencia"),
                                            horario.getString("fecha"),
                                            horario.getString("hora"),
                                            horario.getString("estado"),
                                            horario.getString("puerta")
                                    ));

                                }
                                mFlightsAdapter.notifyDataSetChanged();
                            }
                            mIsLoading = false;

                            // stopping swipe refresh
                            mSwipeRefreshLayout.setRefreshing(false);

                        } catch (JSONException e) {
                            Log.e(TAG, "Error al obtener los posts de mi ruta" + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mIsConnected = false;
                Toast toast = Toast.makeText(getActivity(), getString(R.string.no_connection),
                        Toast.LENGTH_SHORT);
                toast.show();
                mSwipeRefreshLayout.setRefreshing(false);
                VolleyLog.e("Error: ", error.getMessage()+error.toString() );

            }
        });

        // Adding request to request queue
        ApplicationController.getInstance().addToRequestQueue(req, TAG);


    }

    // Note: this is from swipe refresh listener (swipe down)
    @Override
    public void onRefresh() {
        // A cancelled Timer cannot take new tasks, so a fresh one is built. Restarting it puts the
        // next automatic fetch a full 25 s after this manual one.
        myTimer.cancel();
        myTimer.purge();
        myTimer = new Timer(true);
        getSchedules();
        myTimer.scheduleAtFixedRate(new MyTask(), INTERVAL, INTERVAL);
    }

    /**
     * Reached only from MyTask, already on the UI thread, so the spinner and the adapter are
     * touched on the thread that owns them.
     */
    private void updateFlights(){
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        getSchedules();
        Log.i(TAG, "updating_flights");
    }

    /**
     * Runs on the timer's thread; the views and the adapter must not be touched there, so the work
     * is handed to the activity's UI thread.
     */
    private class MyTask extends TimerTask {
        @Override
        public void run() {
            // The retained fragment may be detached from its activity while the timer runs
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFlights();
                }
            });
        }
    }

    // Note: this is from Android fragment lifecycle
    @Override
    public void onResume() {
        super.onResume();
        // Get an analytic tracker for this fragment view
        Tracker tracker =
                ApplicationController
                        .getInstance()
                        .getDefaultTracker();
        tracker.setScreenName("Flight Arrivals Fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops future ticks, and cancelling the TAG requests stops queued
        // fetches from delivering into views that are being torn down.
        myTimer.cancel();
        myTimer.purge();
        ApplicationController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }
}
