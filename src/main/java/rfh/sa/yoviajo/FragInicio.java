/*
 * Shows a list of schedule entries that arrive as JSON pages of 20 posts, and opens
 * ScheduleWithTabs with the id and title of the tapped row. onCreate runs the connectivity check
 * and, if it passes, obtenerHorarios loads page 1. After that, onScroll calls obtenerMasHorarios
 * whenever the last visible row comes within DISPARADOR_CARGAR_MAS rows of the end. Both loaders
 * append to listaHorarios, which the shared AdapterLista reads, and both advance pagina and clear
 * estaCargando; onScroll starts no request while that flag is set. The fragment is retained, so
 * the list, the page number and the flags outlive each recreated view.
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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import rfh.sa.yoviajo.activities.ScheduleWithTabs;
import rfh.sa.yoviajo.utilities.ApplicationController;

/**
 * Schedule list loaded 20 posts per page, appending the next page as the user nears the end of the
 * list until totalItems rows are reached or a page comes back empty.
 */
public class FragInicio extends ListFragment implements AbsListView.OnScrollListener {
    //Constantes principales
    private static final String TAG = "frag_inicio";
    /**
     * How close to the end a scroll must come before the next page is requested. With 20 rows plus
     * the footer, totalItemCount is 21, so first 12 and visible 7 give 21 - 2 <= 19 and trigger a
     * load.
     */
    private final int DISPARADOR_CARGAR_MAS = 2;

    //Widgets
    private ProgressBar barraProgreso, barraCargarMas;
    private View footerLista, rootView;

    //Referentes a la lista
    private List<ElementoLista> listaHorarios;
    /**
     * Whether the loading-more footer belongs on the list, so that onViewCreated can re-add it to
     * a recreated ListView.
     */
    private boolean hayFooter;
    /**
     * Cap compared with totalItemCount, which also counts the footer row. After five full pages
     * that is 100 rows + 1 footer = 101 >= 100, so paging stops.
     */
    private int totalItems = 100;
    /**
     * The response's "count" value; 20 means a full page and leads obtenerHorarios to attach the
     * footer.
     */
    private int conteoUltimoResultado;

    //Variables de apoyo para llamadas json
    private AdapterLista adapter;
    /**
     * pagina is the next page to request; it starts at 1 and rises only after a response that held
     * posts.
     */
    private int paginasTotales, pagina;
    /**
     * Goes false after a failed connectivity check or a failed first-page request; onCreateView
     * then shows the retry message.
     */
    private boolean hayConexion;
    private String url;
    /**
     * Once false, onScroll never requests another page for the life of this instance.
     */
    private boolean hayMasDatos = true;
    /**
     * Set when either loader starts and cleared on each of its response and error paths.
     */
    private boolean estaCargando;
    /**
     * The spinner is forced visible only on the first view; because the instance is retained,
     * later views skip this.
     */
    private boolean instanciaSalvada;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listaHorarios = new ArrayList<ElementoLista>();
        adapter = new AdapterLista(getActivity(), listaHorarios);

        instanciaSalvada = false;
        hayFooter = false;
        // Pages are 1-based in the request URL.
        paginasTotales = 15; pagina = 1;
        // Holds page 1 for the first load; onScroll rebuilds it with the current pagina before
        // each further request.
        url = "http://servicio.example/chronos/?json=get_recent_posts&count=20&page="+pagina+"&post_type=horarios&include=id,title";
        hayConexion = true;

        // The first request starts here, before any view exists, and only once because the
        // instance is retained.
        if (ApplicationController.getInstance().checkInternetConnection()){
            obtenerHorarios();
        }else{
            // No request is made; onCreateView sees the flag and shows the retry message.
            hayConexion = false;
        }
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_inicio, container, false);
        barraProgreso = (ProgressBar) rootView.findViewById(R.id.pgbInicio);
        // The footer is inflated with each view but attached to the list only once a full page
        // arrives, or in onViewCreated.
        footerLista = View.inflate(getActivity(), R.layout.list_footer, null);
        barraCargarMas = (ProgressBar) footerLista.findViewById(R.id.progressBarCargarMas);
        if (!instanciaSalvada) {
            barraProgreso.setVisibility(View.VISIBLE);
            instanciaSalvada = true;
        }
        if (!hayConexion){
            mostrarMensajeSinConexion();
        }
        return rootView;
    }

    /**
     * Replaces the spinner with a centred error label that is added to the root layout with
     * RelativeLayout rules. Tapping it repeats the check; on success it removes itself, shows the
     * spinner and reloads page 1, otherwise it stays in place.
     */
    private void mostrarMensajeSinConexion() {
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
                if (ApplicationController.getInstance().checkInternetConnection()){
                    hayConexion = true;
                    ((ViewGroup) rootView).removeView(v);
                    barraProgreso.setVisibility(View.VISIBLE);
                    obtenerHorarios();
                }else{
                    hayConexion = false;
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered on each new ListView, so paging keeps working after the view is recreated.
        getListView().setOnScrollListener(this);
        // On a recreated view with more pages pending, the footer is re-added before setAdapter,
        // which is the order ListView requires on older platform versions.
        if (hayFooter) {
            getListView().addFooterView(footerLista, null, false);
            getListView().setAdapter(adapter);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intentoHorario = new Intent(getActivity(), ScheduleWithTabs.class);
        // With no header views and an unselectable footer, row positions index listaHorarios
        // directly.
        intentoHorario.putExtra("idHorario", listaHorarios.get(position).id);
        intentoHorario.putExtra("tituloHorario", listaHorarios.get(position).titulo);
        startActivity(intentoHorario);
    }

    public void obtenerHorarios() {
        estaCargando = true;
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray posts;
                        JSONObject horario;
                        try {
                            // A missing "pages", "count" or "posts" key throws JSONException, and
                            // the catch hides the spinner.
                            paginasTotales = response.getInt("pages");
                            conteoUltimoResultado = response.getInt("count");
                            posts = response.getJSONArray("posts");
                            if (posts.length() > 0) {
                                for (int i=0; i<posts.length(); i++){
                                    horario = posts.getJSONObject(i);
                                    // "&#8211;" is the HTML entity for an en dash. It is shown as
                                    // a plain hyphen, and other entities are left untouched.
                                    listaHorarios.add(new ElementoLista(horario.getInt("id"), horario.getString("title").replace("&#8211;", "-")));
                                }
                                // A full page of 20 suggests more pages may follow, so the
                                // non-selectable footer spinner is attached.
                                if (conteoUltimoResultado == 20){
                                    //Aun existen mas datos
                                    getListView().addFooterView(footerLista, null, false);
                                    footerLista.setVisibility(View.VISIBLE);
                                    hayFooter = true;
                                }else{
                                    hayFooter = false;
                                }

                                // The adapter is set after addFooterView so that the footer shows
                                // with the first rows.
                                setListAdapter(adapter);
                                // Passed the response's own count of posts.
                                adapter.agregarItems(conteoUltimoResultado);
                                barraProgreso.setVisibility(View.GONE);
                                // After page 1 this becomes 2, the page onScroll asks for next.
                                pagina++;
                                estaCargando = false;
                            }else{
                                // No schedules at all: the load ends on an empty list.
                                barraProgreso.setVisibility(View.GONE);
                                estaCargando = false;
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Error al obtener los posts de yo viajo");
                            barraProgreso.setVisibility(View.GONE);
                            estaCargando = false;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed first load is treated as no connection, and the tappable retry label
                // replaces the spinner.
                estaCargando = false;
                hayConexion = false;
                mostrarMensajeSinConexion();
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        // Queued under TAG, the same tag onDestroy cancels by.
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Fetches whatever page url currently names, which onScroll sets just before calling this
     * method.
     */
    public void obtenerMasHorarios(){
        estaCargando = true;
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray posts;
                        JSONObject horario;
                        try {
                            paginasTotales = response.getInt("pages");
                            conteoUltimoResultado = response.getInt("count");
                            posts = response.getJSONArray("posts");
                            if (posts.length() > 0) {
                                for (int i=0; i<posts.length(); i++){
                                    horario = posts.getJSONObject(i);
                                    listaHorarios.add(new ElementoLista(horario.getInt("id"), horario.getString("title").replace("&#8211;", "-")));
                                }

                                // Passed a fixed 20, whatever count the response reports.
                                adapter.agregarItems(20);
                                pagina++;
                                estaCargando = false;
                            }else{
                                // Past the last page: paging ends and the footer spinner goes.
                                hayMasDatos = false;
                                // The footer row leaves totalItemCount, so later scroll callbacks
                                // see one row fewer.
                                getListView().removeFooterView(footerLista);
                                hayFooter = false;
                                estaCargando = false;
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Error al obtener los posts de yo viajo");
                            estaCargando = false;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                estaCargando = false;
                // A failed page only shows a toast. hayMasDatos stays true, so the next scroll
                // near the end requests the same page again.
                Toast errorToast = Toast.makeText(getActivity(), getString(R.string.hubo_error_red), Toast.LENGTH_LONG);
                errorToast.show();
            }
        });
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests under TAG before teardown, so that responses do not reach a
        // destroyed fragment.
        ApplicationController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    /**
     * Paging depends only on onScroll, so scroll-state changes are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Called on every scroll and layout pass, so the guards below keep it from starting
     * overlapping or further requests.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!estaCargando){
            if (hayMasDatos){
                // Example: after five full pages totalItemCount is 101, which reaches the cap of
                // 100, so the footer is removed and paging ends.
                if (totalItemCount >= totalItems) {
                    //Se alcanzo el limite de elementos, no se carga mas
                    hayMasDatos = false;
                    getListView().removeFooterView(footerLista);
                    hayFooter = false;
                }else if (!listaHorarios.isEmpty() && totalItemCount - DISPARADOR_CARGAR_MAS <= (firstVisibleItem + visibleItemCount)) {
                    //Cerca del final de una lista ya cargada: se pide la siguiente pagina
                    url = "http://servicio.example/chronos/?json=get_recent_posts&count=20&page="+pagina+"&post_type=horarios&include=id,title";
                    obtenerMasHorarios();
                }
            }
        }
    }
}
