/*
 * Shows flight departures fetched as a JSON array from a web service, and reloads them every 25
 * seconds and on a swipe-down. getSchedules sends a Volley request tagged with TAG. On success it
 * refills the shared mFlightList in place and notifies the adapter built in onCreate; on error it
 * shows a toast. A daemon Timer runs MyTask, which moves to the UI thread and calls updateFlights,
 * while onRefresh replaces the timer so the countdown restarts. Because the instance is retained,
 * mIsSavedInstance keeps a rebuilt view from starting a second fetch and timer, and onDestroy
 * stops both.
 */
package rfh.sa.yoviajo.fragments;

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

/**
 * Fragment que contiene el listado de salidas de los vuelos
 */
public class FlightDeparturesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "frag_vuelos";
    /**
     * 1000 * 25 = 25000 ms, used both as the first delay and as the period of the refresh timer.
     */
    private static final int INTERVAL = 1000 * 25;
    private RecyclerView mRecyclerView;
    private ArrayList<Flight> mFlightList;
    private FlightsAdapter mFlightsAdapter;
    private String mUrl;
    private boolean mIsLoading;
    private boolean mIsConnected;
    /**
     * Set to true once the first fetch and the timer have started. With setRetainInstance(true)
     * the field survives a configuration change, so a new view skips the initial load.
     */
    private boolean mIsSavedInstance;
    /**
     * Daemon thread, so it does not keep the process alive. A cancelled Timer cannot schedule
     * again, which is why onRefresh builds a new one.
     */
    private Timer myTimer = new Timer("Temporizador", true);
    private SwipeRefreshLayout mSwipeRefreshLayout;


    public FlightDeparturesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlightList = new ArrayList<>();
        mUrl = "http://api.example/aeris/consultar/WsSalidas.php";
        // The adapter wraps the same list object that onResponse clears and refills, so
        // notifyDataSetChanged is enough and no new adapter is needed.
        mFlightsAdapter = new FlightsAdapter(mFlightList);
        mFlightsAdapter.setAdapterType(1);
        mIsConnected = true;
        mIsSavedInstance = false;
        // Keeps the list, adapter, timer and flags across rotation; only the views are rebuilt in
        // onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_flights, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.cardList);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only on the first view creation that finds a connection. When offline, no
        // fetch or timer starts until the user swipes, because the refresh listener is still
        // attached below.
        if (!mIsSavedInstance) {
            if (ApplicationController.getInstance().checkInternetConnection()) {
                // Posted to the view's queue, so the spinner is switched on after this callback
                // returns rather than during view setup.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                });
                getSchedules();
                mIsSavedInstance = true;
                // First automatic reload comes 25000 ms from now, then every 25000 ms after that.
                myTimer.scheduleAtFixedRate(new MyTask(), INTERVAL, INTERVAL);
            } else {
                mIsConnected = false;
            }
        }
        // Runs on every view creation, because a retained fragment still gets a new RecyclerView
        // each time; the same adapter and data are attached to it.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(mFlightsAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Metodo para realizar la peticion al servidor de los nuevos vuelos
     */
    private void getSchedules() {
        // Set before the request is queued; both listeners reset it when the response or error
        // arrives.
        mIsLoading = true;
        // Se realiza el llamado al Web Service
        JsonArrayRequest req = new JsonArrayRequest(mUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array skips the parsing block, so the previous list stays. The
                        // list is cleared before parsing, so a JSONException leaves only the
                        // entries read before it.
                        try {
                            // Se verifica si se obtuvo uan respuesta
                            if (response.length() > 0) {
                                // Se reemplaza el listado anterior por el nuevo
                                mFlightList.clear();
                                /*
                                Se recorre cada uno de los objetos obtenidos
                                 */
                                for (int i = 0; i < response.length(); i++) {
                                    // Each element must carry all seven keys as strings; getString
                                    // throws JSONException on a missing key, which ends the loop
                                    // at that element.
                                    JSONObject horario = response.getJSONObject(i);
                                    mFlightList.add(new Flight(horario.getString("Vuelo"),
                                            horario.getString("Aerolinea"),
                                            horario.getString("Destino"),
                                            horario.getString("Fecha"),
                                            horario.getString("Hora"),
                                            horario.getString("Estado"),
                                            horario.getString("Puerta")));

                                }
                                mFlightsAdapter.notifyDataSetChanged();
                            }
                            // Also reached for an empty array, so the spinner stops even when the
                            // old list is kept.
                            mIsLoading = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                        } catch (JSONException e) {
                            Log.e(TAG, "Error al obtener los posts de yo viajo" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error the current list stays on screen; only the flags, spinner
                // and toast change.
                mIsLoading = false;
                mIsConnected = false;
                Toast toast =
                        Toast.makeText(getActivity(),
                                getString(R.string.no_connection), Toast.LENGTH_SHORT);
                toast.show();
                mSwipeRefreshLayout.setRefreshing(false);
                VolleyLog.e("Error: ", error.getMessage() + error.toString());
            }
        });

        // Se hace la peticion a Volley
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
    }

    @Override
    public void onRefresh() {
        // A cancelled Timer rejects new tasks, so a fresh one is made. Its first tick comes 25 s
        // after this manual refresh, not on the old schedule.
        myTimer.cancel();
        myTimer.purge();
        myTimer = new Timer(true);
        getSchedules();
        myTimer.scheduleAtFixedRate(new MyTask(), INTERVAL, INTERVAL);
    }

    /**
     * Clase para generar un timertask
     */
    private class MyTask extends TimerTask {

        /**
         * Runs on the Timer's background thread, so the UI work is handed to runOnUiThread.
         */
        @Override
        public void run() {
            // El fragment retenido puede quedar sin actividad temporalmente
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    updateFlights();
                }
            });

        }
    }

    /**
     * Repeats the initial load sequence: spinner on, then fetch. It is called only from MyTask,
     * already on the UI thread.
     */
    private void updateFlights() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        getSchedules();
        Log.i(TAG, "updating_flights");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Variable que permite realizar el tracking para Google Analytics
        Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();
        // Nombre de la pantalla
        mTracker.setScreenName("Flights Departures Fragment");
        // Evento para poder obtener los datos de pantallas en Google Analytics
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        // Stops further ticks and asks ApplicationController to drop requests still queued under
        // TAG before the fragment goes away.
        myTimer.cancel();
        myTimer.purge();
        ApplicationController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

}
