/*
 * Shows flight arrivals, read from a JSON array, in a RecyclerView and refreshes them on a timer.
 * onCreate makes the first request. Each view creation schedules a MyTask on a daemon Timer, and
 * that task posts actualizarVuelos to the UI thread every INTERVAL milliseconds; actualizarVuelos
 * shows the thin bar and repeats the request. A response that holds flights replaces listaVuelos
 * and notifies AdapterVuelos. The instance is retained, so the list and adapter outlive views,
 * while the task is cancelled with its view and the timer with the fragment.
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

public class FragLLegadasVuelos extends Fragment {
    //Constantes principales
    private static final String TAG = "frag_vuelos";
    /**
     * Milliseconds between refreshes, 200000 ms = 200 s, used as both the first delay and the
     * period.
     */
    private static final int INTERVAL = 200000;


    //Widgets
    private ProgressBar barraProgreso;
    private View rootView;
    private SmoothProgressBar barra;

    //Referentes a la lista
    private RecyclerView recyclerView;
    private AdapterVuelos adapterVuelos;
    private ArrayList<Vuelo> listaVuelos;
    /**
     * The true argument makes the timer thread a daemon. One timer serves the fragment's whole
     * life, and each view schedules its own task on it.
     */
    private Timer myTimer = new Timer("Temporizador", true);
    // The task of the current view, cancelled with the view.
    private TimerTask tarea;

    //Variables de apoyo para llamadas json
    private boolean hayConexion;
    private String url;
    private boolean estaCargando;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listaVuelos = new ArrayList<>();
        url = "http://servicio.example/aeris/consultar/WsLlegadas.php";
        adapterVuelos = new AdapterVuelos(listaVuelos);
        adapterVuelos.setTipoAdapter(0);
        hayConexion = true;

        if (ApplicationController.getInstance().checkInternetConnection()){
            obtenerHorarios();
        }else{
            hayConexion = false;
        }
        // Keeps the list, the adapter and the timer across configuration changes, so onCreate and
        // its first request run once.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_vuelos, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.cardList);
        barra = (SmoothProgressBar) rootView.findViewById(R.id.barra_progreso_vuelos);

        // The first run comes one full INTERVAL after the view is created; the initial data comes
        // from the request in onCreate.
        myTimer.scheduleAtFixedRate(tarea = new MyTask(), INTERVAL, INTERVAL);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapterVuelos);
    }

    public void obtenerHorarios() {
        estaCargando = true;
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>(){
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty array leaves the current list and the progress bar as they
                            // are.
                            if (response.length() > 0) {
                                // The list is cleared before refilling, so each refresh replaces
                                // the rows instead of adding to them.
                                listaVuelos.clear();
                                JSONObject horario;
                                for (int i=0; i<response.length(); i++){
                                    horario = response.getJSONObject(i);
                                    listaVuelos.add(new Vuelo(
                                            horario.getString("vuelo"),
                                            horario.getString("aerolinea"),
                                            horario.getString("procedencia"),
                                            horario.getString("fecha"),
                                            horario.getString("hora"),
                                            horario.getString("estado"),
                                            horario.getString("puerta"))
                                    );
                                }
                                // The adapter holds listaVuelos itself, so changing the list and
                                // then notifying is enough to redraw.
                                adapterVuelos.notifyDataSetChanged();
                                estaCargando = false;
                                barra.setVisibility(View.INVISIBLE);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Error al obtener los posts de yo viajo" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh shows a toast and keeps the rows already shown.
                estaCargando = false;
                hayConexion = false;
                Toast toast = Toast.makeText(getActivity(), getString(R.string.no_conexion), Toast.LENGTH_SHORT);
                toast.show();
                VolleyLog.e("Error: ", error.getMessage() + error.toString());
            }
        });
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
    }

    private void actualizarVuelos() {
        barra.setVisibility(View.VISIBLE);
        obtenerHorarios();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops only this view's task. The timer stays alive so that the next onCreateView can
        // schedule a new task on it.
        tarea.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timer thread. A cancelled Timer accepts no new tasks, which is why this happens
        // only when the fragment is destroyed.
        myTimer.cancel();
        ApplicationController.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Runs on the timer's background thread, so the view work is handed to the activity's UI
     * thread.
     */
    private class MyTask extends TimerTask {

        @Override
        public void run() {
            // getActivity() returns null once the fragment is detached; that run is skipped.
            Activity actividad = getActivity();
            if (actividad != null) {
                // actualizarVuelos changes view visibility, and view changes have to run on the
                // main thread.
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        actualizarVuelos();
                    }
                });
            }
        }
    }
}
