/*
 * Fetches the departing-flight list from a web service as a JSON array through the shared Volley
 * queue, shows it in a RecyclerView, and refreshes it on a timer. onCreate builds the list and
 * adapter once and starts the first fetch if a connection exists; the retained instance keeps them
 * when the view is recreated. Each created view schedules a MyTask on the daemon timer, which
 * moves to the UI thread, shows the progress bar and fetches again. onDestroyView stops that
 * view's task; onDestroy stops the timer and the pending requests tagged with TAG.
 */
package rfh.sa.yoviajo;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.objetos.AdapterVuelos;
import rfh.sa.yoviajo.objetos.Vuelo;
import rfh.sa.yoviajo.utilities.ApplicationController;

public class FragSalidasVuelos extends Fragment {

    private final static String TAG = "frag_vuelos";

    /**
     * One timer for the fragment's lifetime, shared by every view's task; once onDestroy cancels
     * it, it cannot schedule again.
     */
    private Timer myTimer;
    // The task of the current view, cancelled with the view.
    private TimerTask tarea;
    /**
     * Milliseconds, used as both first delay and period: 200000 ms is 200 s between refreshes.
     */
    private final static int INTERVAL = 200000;
    private RecyclerView recyclerView;
    private View rootView;
    private String url;
    /**
     * The adapter holds this same list, so fetches clear and refill it in place instead of
     * replacing it.
     */
    private ArrayList<Vuelo> listaVuelos;
    private AdapterVuelos adapterVuelos;
    private ProgressBar barraProgreso;
    /**
     * True while a request is in flight; set false on error or after a non-empty response.
     */
    private boolean estaCargando;
    /**
     * False when there was no connection at creation or after a failed request.
     */
    private boolean hayConexion;
    private SmoothProgressBar barra;

    public FragSalidasVuelos()
    {
        // Daemon thread, so the timer does not keep the process alive.
        myTimer = new Timer("Temporizador", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listaVuelos = new ArrayList<>();
        url = "http://vuelos.example/aeris/consultar/WsSalidas.php";
        adapterVuelos = new AdapterVuelos(listaVuelos);
        // Type 1 makes the adapter relabel the origin title as "Destino", since these are
        // departures.
        adapterVuelos.setTipoAdapter(1);
        hayConexion = true;
        // Without a connection no fetch is made here; the list stays empty until the first timer
        // refresh.
        if (ApplicationController.getInstance().checkInternetConnection()) {
            obtenerHorarios();
        }
        else {
            hayConexion = false;
        }
        // Retained, so onCreate runs once while onCreateView can run many times against the same
        // list, adapter and timer.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_vuelos, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.cardList);
        barra = (SmoothProgressBar) rootView.findViewById(R.id.barra_progreso_vuelos);
        // A task is scheduled for each created view and cancelled in onDestroyView.
        myTimer.scheduleAtFixedRate(tarea = new MyTask(), INTERVAL, INTERVAL);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view gets its own vertical layout manager; the retained adapter carries the
        // data across views.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapterVuelos);
    }

    public void obtenerHorarios()
    {
        estaCargando = true;
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty array leaves the current rows and the progress bar as they
                            // were.
                            if (response.length() > 0) {
                                // Cleared first so each refresh replaces the rows instead of
                                // appending to them.
                                listaVuelos.clear();
                                for(int i = 0; i < response.length(); i++) {
                                    // A missing key throws JSONException, which stops the loop and
                                    // is only logged.
                                    JSONObject horario = response.getJSONObject(i);
                                    listaVuelos.add(new Vuelo(
                                            horario.getString("Vuelo"),
                                            horario.getString("Aerolinea"),
                                            horario.getString("Destino"),
                                            horario.getString("Fecha"),
                                            horario.getString("Hora"),
                                            horario.getString("Estado"),
                                            horario.getString("Puerta")));
                                }
                                // Notified once, after the whole list is rebuilt.
                                adapterVuelos.notifyDataSetChanged();
                                estaCargando = false;
                                // Hides the bar shown by actualizarVuelos; INVISIBLE keeps its
                                // layout space.
                                barra.setVisibility(View.INVISIBLE);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Error al obtener los posts de yo viajo" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                estaCargando = false;
                hayConexion = false;
                estaCargando = false;
                hayConexion = false;
                Toast toast = Toast.makeText(getActivity(), getString(R.string.no_conexion), Toast.LENGTH_SHORT);
                toast.show();
                VolleyLog.e("Error: ", error.getMessage() + error.toString());
            }
        });
        // Tagged with TAG so onDestroy can cancel requests still pending.
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Runs on the timer's thread, so the refresh that touches views is posted to the UI thread.
     */
    private class MyTask extends TimerTask
    {

        @Override
        public void run() {
            Activity actividad = getActivity();
            // getActivity is null while detached; that tick is then skipped.
            if (actividad != null) {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        actualizarVuelos();
                    }
                });
            }
        }
    }

    /**
     * Shows the bar before fetching; only a non-empty successful response hides it again.
     */
    private void actualizarVuelos()
    {
        barra.setVisibility(View.VISIBLE);
        obtenerHorarios();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only this view's task; the timer stays alive for the next view.
        tarea.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timer thread itself.
        myTimer.cancel();
        // Drops queued Volley requests tagged with TAG.
        ApplicationController.getInstance().cancelPendingRequests(TAG);
    }

}
