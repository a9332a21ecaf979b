/*
 * Shows the districts of one canton, fetched as JSON through the shared Volley queue and listed in
 * a ListFragment. onCreate reads "idCanton" from the arguments and builds the request URL. It
 * starts obtenerDistritos only when a connection is reported; otherwise the hayConexion flag makes
 * onCreateView show a tappable message that retries the load. Because the instance is retained,
 * the list, adapter and flags outlive a rotation, and cargaDetenida decides whether a recreated
 * view shows the progress bar again. A tapped row opens DistrictActivity, and onDestroy cancels
 * requests carrying TAG.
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
import rfh.sa.yoviajo.activities.DistrictActivity;
import rfh.sa.yoviajo.utilities.ApplicationController;

public class FragListaDistritos extends ListFragment {

    /**
     * Used both for log lines and as the Volley request tag, so onDestroy can cancel only this
     * fragment's pending requests.
     */
    private final static String TAG = "frag_lista_distritos";
    /**
     * Backing list of the adapter; ListView positions index straight into it in onListItemClick.
     */
    private List<ElementoLista> listaHorarios;
    private AdapterLista adapter;
    private Bundle parametros;
    private String idCanton;
    private String url;
    private View rootView;

    /**
     * False after a failed connectivity check or a Volley error; onCreateView then shows the
     * no-connection message.
     */
    private boolean hayConexion;
    /**
     * Set true once the request has ended, on success or on error, so later views leave the
     * progress bar hidden.
     */
    private boolean cargaDetenida;
    /**
     * Starts false and is set true by the first onCreateView.
     */
    private boolean instanciaSalvada;
    private ProgressBar barraProgreso;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Instancia la lista y el adaptador para usar en la lista de distritos
        listaHorarios = new ArrayList<ElementoLista>();
        // The adapter wraps this same list object, so appending to listaHorarios and calling
        // notifyDataSetChanged refreshes the rows.
        adapter = new AdapterLista(getActivity(),listaHorarios);


        //obtiene los parametros bundle que envió la actividad
        parametros = getArguments();
        // The arguments must carry an "idCanton" string; if no arguments were set, parametros is
        // null and this line throws.
        idCanton = parametros.getString("idCanton"); //llegó el id del cantón

        hayConexion = true;
        cargaDetenida = false;

        //Carga los distritos del cantón
        url = "http://horarios.example/chronos/?json=get_category_index&parent="+idCanton+"&include=id,title";

        // With no connection no request is made here; the flag is left for onCreateView, which
        // adds the retry message once a view exists.
        if(ApplicationController.getInstance().checkInternetConnection()){
            obtenerDistritos();
        }
        else {
            hayConexion = false;
        }

        // A retained fragment is not recreated on rotation, so onCreate and its request do not run
        // again.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ListFragment needs a ListView with id android.R.id.list in this custom layout;
        // barraProgreso is rebound to the new view each time.
        rootView = inflater.inflate(R.layout.frag_lista_normal, container, false);
        barraProgreso = (ProgressBar)rootView.findViewById(R.id.pgbInicio);

        //la primera vez se muestra la barra de progreso
        if(!instanciaSalvada){
            barraProgreso.setVisibility(View.VISIBLE);
            instanciaSalvada = true;
        }

        // While the request is still running, a view recreated after rotation shows the bar again.
        if(!cargaDetenida)
            barraProgreso.setVisibility(View.VISIBLE);

        if(!hayConexion){
            showNoConnectionMessage();
        }

        return rootView;
    }

    /**
     * The RelativeLayout rules below only center the message if the layout's root is a
     * RelativeLayout.
     */
    private void showNoConnectionMessage(){

        //Oculta la barra de progreso
        barraProgreso.setVisibility(View.GONE);

        //crea un text view exactamente en el centro
        TextView noConexion = new TextView(getActivity());

        //Agrega el icono
        noConexion.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error_face, 0, 0);

        //Pone el mensaje
        noConexion.setText(getString(R.string.no_conexion_fav));

        //Texto en el centro
        noConexion.setGravity(Gravity.CENTER);

        //parametros de centrar el texto
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        ((ViewGroup)rootView).addView(noConexion, params);

        noConexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the message removes itself and the load restarts; otherwise it stays
                // and can be tapped again.
                if(ApplicationController.getInstance().checkInternetConnection()){
                    hayConexion = true;
                    ((ViewGroup)rootView).removeView(v);
                    barraProgreso.setVisibility(View.VISIBLE);
                    obtenerDistritos();
                }
                else{
                    hayConexion = false;
                }
            }
        });

    }

    /**Obtiene de la web todos los distritos**/
    public void obtenerDistritos(){

        // Expects an object whose "categories" array holds objects with an int "id" and a string
        // "title". A missing key throws JSONException, which is only logged: rows parsed before it
        // stay in the list but no adapter is set, the bar stays visible and cargaDetenida stays
        // false.
        JsonObjectRequest req = new JsonObjectRequest(url, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    JSONArray posts;
                    JSONObject horario;

                    try {

                        posts = response.getJSONArray("categories");

                        // An empty array still reaches the code below, so an empty adapter is set
                        // and the bar is hidden.
                        if (posts.length() > 0) {
                            for (int i = 0; i < posts.length(); i++) {

                                horario = posts.getJSONObject(i);
                                // "&#8211;" is the HTML entity for an en dash, shown here as a
                                // plain hyphen.
                                listaHorarios.add(new ElementoLista(horario.getInt("id"), horario.getString("title").replace("&#8211;","-")));

                            }
                        }

                        adapter.notifyDataSetChanged();
                        //una vez cargadas las entradas se agregan al adaptador
                        setListAdapter(adapter);
                        cargaDetenida = true;

                        barraProgreso.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        Log.e(TAG, "Error al obtener los posts de yo viajo");
                    }

                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Every Volley error, not only a lost connection, shows the no-connection
                    // message, whose tap retries.
                    hayConexion = false;
                    cargaDetenida = true;
                    showNoConnectionMessage();
                    VolleyLog.e("Error: ", error.getMessage());
                }
            }
        );

        // Add a request to RequestQueue
        ApplicationController.getInstance().addToRequestQueue(req,TAG);



    }

    @Override
    public void onListItemClick (ListView l, View v, int position, long id){
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent(getActivity(), DistrictActivity.class);
        // The adapter shows listaHorarios in order, so position maps straight to its element.
        intent.putExtra("idDistrito", listaHorarios.get(position).id);
        intent.putExtra("tituloDistrito", listaHorarios.get(position).titulo);
        startActivity(intent);

    }

    @Override
    public void onDestroy(){

        // Volley does not deliver callbacks for cancelled requests, so a late response cannot
        // reach this fragment after it is destroyed.
        ApplicationController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();

    }


}
