/*
 * Fetches the child categories of the province id given in the arguments and binds them to
 * AdapterLista once the response arrives. The request starts in onCreate and appends to
 * listaHorarios. cargaDetenida records that the load has ended, either by response or by error, so
 * that a recreated view shows the spinner only while the request is still pending. When
 * hayConexion is false, onCreateView or the error callback shows a tappable label that retries the
 * same request. The instance is retained, so the list and flags survive view recreation.
 */
package rfh.sa.yoviajo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.objetos.AdapterLista;
import rfh.sa.yoviajo.objetos.ElementoLista;
import rfh.sa.yoviajo.activities.CantonActivity;
import rfh.sa.yoviajo.utilities.ApplicationController;

/**
 * Lists the cantons of the province passed in the arguments, using one request with no paging.
 * Tapping a row opens CantonActivity with its id and title.
 */
public class FragListaCantones extends ListFragment {
    //Constantes principales
    private static final String TAG = "frag_lista_cantones";

    //Widgets
    private ProgressBar barraProgreso;
    private View rootView;

    //Referentes a la lista
    private List<ElementoLista> listaHorarios;

    //Variables de apoyo para llamadas json
    private AdapterLista adapter;
    /**
     * cargaDetenida is true once the request has finished, whether it succeeded or failed.
     * instanciaSalvada marks that the first view has already been built.
     */
    private boolean hayConexion, cargaDetenida, instanciaSalvada;
    private String url;
    private String idProvincia;
    private Bundle parametros;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listaHorarios = new ArrayList<ElementoLista>();
        adapter = new AdapterLista(getActivity(), listaHorarios);
        // The arguments must hold "idProvincia". With no arguments, getArguments returns null and
        // the next line throws.
        parametros = getArguments();
        idProvincia = parametros.getString("idProvincia");
        hayConexion = true;
        cargaDetenida = false;
        // Built once from the province id, so a retry repeats exactly the same query.
        url = "http://servicio.example/chronos/?json=get_category_index&parent="+idProvincia+"&include=id,title";

        if (ApplicationController.getInstance().checkInternetConnection()){
            obtenerCantones();
        }else{
            hayConexion = false;
        }
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_lista_normal, container, false);
        barraProgreso = (ProgressBar) rootView.findViewById(R.id.pgbInicio);
        // The first view always shows the spinner.
        if (!instanciaSalvada) {
            barraProgreso.setVisibility(View.VISIBLE);
            instanciaSalvada = true;
        }
        // Any later view shows the spinner only while the load is still running.
        if (!cargaDetenida) {
            barraProgreso.setVisibility(View.VISIBLE);
        }
        // Covers both a failed check in onCreate and an error that arrived while no view existed.
        if (!hayConexion){
            showNoConnectionMessage();
        }
        return rootView;
    }

    public void obtenerCantones() {
        cargaDetenida = false;
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray posts;
                        JSONObject horario;
                        try {
                            // The children are read from "categories"; a missing key throws
                            // JSONException.
                            posts = response.getJSONArray("categories");
                            // An empty array still binds the adapter and hides the spinner below,
                            // which leaves an empty list.
                            if (posts.length() > 0) {
                                for (int i=0; i<posts.length(); i++){
                                    horario = posts.getJSONObject(i);
                                    listaHorarios.add(new ElementoLista(horario.getInt("id"), horario.getString("title").replace("&#8211;", "-")));
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // The adapter is bound only after the rows are in, so the
                            // ListFragment's own progress state lasts until then.
                            setListAdapter(adapter);
                            cargaDetenida = true;
                            barraProgreso.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            // On malformed JSON only a log line is written, and the spinner and
                            // cargaDetenida keep their current values.
                            Log.e(TAG, "Error al obtener los posts de yo viajo");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hayConexion = false;
                cargaDetenida = true;
                showNoConnectionMessage();
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        ApplicationController.getInstance().addToRequestQueue(req, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent(getActivity(), CantonActivity.class);
        // The list has no header or footer views, so position indexes listaHorarios directly.
        intent.putExtra("idCanton", listaHorarios.get(position).id);
        intent.putExtra("tituloCanton", listaHorarios.get(position).titulo);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        ApplicationController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    /**
     * Builds the same centred error label as FragInicio.mostrarMensajeSinConexion and attaches it
     * to the root layout.
     */
    private void showNoConnectionMessage() {
        barraProgreso.setVisibility(View.GONE);
        TextView noConexion = new TextView(getActivity());
        noConexion.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error_face, 0, 0);
        noConexion.setText(getString(R.string.no_conexion_fav));
        noConexion.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((ViewGroup) rootView).addView(noConexion, params);
        noConexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry runs only if the connectivity check now passes; otherwise the label
                // stays and the flag stays false.
                if (ApplicationController.getInstance().checkInternetConnection()){
                    hayConexion = true;
                    ((ViewGroup) rootView).removeView(v);
                    barraProgreso.setVisibility(View.VISIBLE);
                    // The rows are appended to listaHorarios, which is still empty after a failed
                    // first load.
                    obtenerCantones();
                }else{
                    hayConexion = false;
                }
            }
        });
    }
}
