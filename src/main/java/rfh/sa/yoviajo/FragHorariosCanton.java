/*
 * Shows a paged list of one canton's schedules, fetched from a JSON posts endpoint twenty at a
 * time. onCreate reads the canton id from the arguments and, if the connection check passes,
 * requests page one through obtenerHorarios; otherwise the view shows a tappable no-connection
 * message that retries that request. onScroll asks obtenerMasHorarios for later pages as the user
 * nears the end of the list, with estaCargando allowing one request at a time and hayMasDatos
 * ending the paging. Both fetches append to listaHorarios and advance pagina, and
 * setRetainInstance keeps this state across configuration changes while the views are rebuilt.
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

public class FragHorariosCanton extends ListFragment implements AbsListView.OnScrollListener
{
    /**
     * Used as the log tag and as the request tag, so onDestroy can cancel every request both fetch
     * methods queued.
     */
    private final static String TAG = "frag_horarios_provincia";
 
    /**
     * Rows in load order, handed to the adapter at creation; onListItemClick reads from it by row
     * position.
     */
    private List<ElementoLista> listaHorarios;
    private View rootView;
    private ProgressBar barraProgreso, barraCargarMas;
    private AdapterLista adapter;
    private String url;
    
    /**
     * Set when a request starts and cleared in its handlers; while it is set, onScroll starts no
     * new fetch.
     */
    private boolean estaCargando;

    /**
     * Next page number to request: starts at 1 and rises by one only after a response that
     * contains posts.
     */
    private int pagina;
    /**
     * Taken from "pages" in each response; obtenerMasHorarios compares it with pagina to detect
     * the last page.
     */
    private int paginasTotales;
    /**
     * Taken from "count", the number of posts in the last response; 20 means the page was full.
     */
    private int conteoUltimoResultado;
    /**
     * How many rows from the end of the list the user must reach before the next page is
     * requested.
     */
    private final int DISPARADOR_CARGAR_MAS=2;
    private int totalItems = 100;
    private View footerLista;
    /**
     * hayFooter records that the load-more footer is attached, so onViewCreated can re-add it to a
     * rebuilt list.
     */
    private boolean hayFooter, hayConexion;
    /**
     * False until the first onCreateView, so the full-screen progress bar is forced visible only
     * on the first view creation.
     */
    private boolean instanciaSalvada;
    private boolean hayMasDatos = true;
    
    private Bundle parametros;
    private String idCanton;

    public FragHorariosCanton() 
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        listaHorarios = new ArrayList<ElementoLista>();

        adapter = new AdapterLista(getActivity(), listaHorarios);
        
        // The fragment must be created with arguments holding "idCanton"; without arguments
        // getArguments returns null and the next line throws.
        parametros = getArguments();
        
        idCanton = parametros.getString("idCanton");
        
        instanciaSalvada = false;
        paginasTotales = 15;
        pagina = 1;
        hayFooter = false;
        hayConexion = true;
        conteoUltimoResultado=0;
        totalItems = 100;
        
        // count=20 is the page size, matching the full-page test against 20 in obtenerHorarios.
        url = "http://horarios-api.example/chronos/?json=get_category_posts&count=20" + 
                "&page="+pagina+"&category_id="+idCanton+"&post_type=horarios&include=id,title"; 

        // With no connection no request is made, and hayConexion being false makes onCreateView
        // show the retry message.
        if(ApplicationController.getInstance().checkInternetConnection())
        {
            obtenerHorarios();
        }else{
            hayConexion = false;
        }
        
        // Because the instance is retained, onCreate runs once and the first-page request is not
        // repeated when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        rootView = inflater.inflate(R.layout.frag_inicio, container, false);
        barraProgreso = (ProgressBar) rootView.findViewById(R.id.pgbInicio);
        
        // Inflated again with every view creation and holding the load-more bar; it is attached to
        // the list only when more pages exist.
        footerLista = View.inflate(getActivity(), R.layout.list_footer, null);
        barraCargarMas = (ProgressBar) footerLista.findViewById(R.id.progressBarCargarMas);
        
        if(!instanciaSalvada)
        {
            barraProgreso.setVisibility(View.VISIBLE);
            instanciaSalvada = true;
        }

        // Covers both an offline start and a failed first request, as both leave hayConexion
        // false.
        if(!hayConexion)
        {
            showNoConnectionMessage();
        }
        
        return rootView;
    }

    /**
     * Hides the progress bar and adds a centered message to the root view. A tap re-checks the
     * connection: on success the message is removed and the first-page request is sent again with
     * the current url; otherwise the message stays for another tap.
     */
    private void showNoConnectionMessage() {
        barraProgreso.setVisibility(View.GONE);
        final TextView noConexion = new TextView(getActivity());
        noConexion.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error_face, 0, 0);
        noConexion.setText(getString(R.string.no_conexion_fav));
        noConexion.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((ViewGroup) rootView).addView(noConexion, params);
        noConexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ApplicationController.getInstance().checkInternetConnection())
                {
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
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);

        // Registered on each new view, because the retained fragment gets a new ListView after
        // every recreation.
        getListView().setOnScrollListener(this);
        // The footer is added before the adapter is set, as older ListView versions require
        // footers to be added first.
        if(hayFooter)
        {
            getListView().addFooterView(footerLista, null, false);
            getListView().setAdapter(adapter);
        }
    }

    
    /**
     * Fetches the first page; on success it fills the list, decides from the count and page total
     * whether paging continues, and attaches the adapter.
     */
    public void obtenerHorarios()
    {
        estaCargando = true;
  
        JsonObjectRequest req = new JsonObjectRequest(url, null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try 
                        {
                            paginasTotales = response.getInt("pages");
                            conteoUltimoResultado = response.getInt("count");
                            JSONObject categoria = response.getJSONObject("category");
                            totalItems = categoria.getInt("post_count");
                            JSONArray posts = response.getJSONArray("posts");
                             
                            if(posts.length()>0)
                            {
                                for(int i=0;i<posts.length();i++)
                                {
                                    JSONObject horario = posts.getJSONObject(i);
                                    // "&#8211;" is the HTML entity for an en dash in post titles.
                                    listaHorarios.add(new ElementoLista(horario.getInt("id"), horario.getString("title").replace("&#8211;", "-")));
                                }
                                // Example: count 20 with pages 3 adds the footer and keeps paging;
                                // count 7 means a single short page, so paging stops with no
                                // footer.
                                if(conteoUltimoResultado == 20)
                                {
                                    if(paginasTotales != 1)
                                    {
                                        getListView().addFooterView(footerLista, null, false);
                                        footerLista.setVisibility(View.VISIBLE);
                                        hayFooter = true;
                                        hayMasDatos = true;
                                        
                                    }else{
                                        hayMasDatos = false;
                                        hayFooter = false;
                                    }
                                    
                                }else{
                                    hayMasDatos = false;
                                    hayFooter = false;
                                    
                                }
                                
                                // Set only after the footer may have been added, so the footer is
                                // in place before the adapter is attached.
                                setListAdapter(adapter);
                                
                                // Receives the number of posts this page added.
                                adapter.agregarItems(conteoUltimoResultado);
                                barraProgreso.setVisibility(View.GONE);
                                // pagina only advances when posts is non-empty.
                                pagina++;
                                estaCargando = false;
                            }else{
                                // A canton without schedules: the load ends on an empty list.
                                barraProgreso.setVisibility(View.GONE);
                                estaCargando = false;
                            }
                        } catch (JSONException e) {
                            // A missing field such as "pages" or "category" ends here, leaving the
                            // list as it was and hiding the spinner.
                            Log.e(TAG, "Error al obtener los posts de yo viajo"+e.getMessage());
                            barraProgreso.setVisibility(View.GONE);
                            estaCargando = false;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A first-page network failure is treated as no connection and shows the
                        // same tap-to-retry message.
                        estaCargando = false;
                        hayConexion = false;
                        showNoConnectionMessage();
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });
 
        // Queued under TAG so onDestroy can cancel it.
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
    }
    
  
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // An explicit intent to ScheduleWithTabs carrying the tapped schedule's id and title, plus
        // a fixed parent class name.
        Intent intentoHorario = new Intent();
        intentoHorario.putExtra("ParentClassName", "activities.CantonActivity");
        // position indexes listaHorarios directly because the list has no header and the footer
        // sits after the last row, unselectable.
        intentoHorario.putExtra("idHorario", listaHorarios.get(position).id);
        intentoHorario.putExtra("tituloHorario", listaHorarios.get(position).titulo);
        
        startActivity(intentoHorario.setClass(getActivity(), ScheduleWithTabs.class));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) 
    {
           
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll event; nothing happens while a request is outstanding.
        if(!(estaCargando))
        {
            if(hayMasDatos)
            {
                // Example: 21 rows including the footer, first visible 15, 5 visible: 21 - 2 = 19
                // <= 20, so the next page is fetched. An empty list (first page not loaded) has no
                // next page.
                if( !listaHorarios.isEmpty() && (totalItemCount - DISPARADOR_CARGAR_MAS) <= (firstVisibleItem + visibleItemCount))
                {
                    // pagina was already advanced after the previous page, so the rebuilt url asks
                    // for the next one.
                    url = "http://horarios-api.example/chronos/?json=get_category_posts&count=20" + 
                            "&page="+pagina+"&category_id="+idCanton+"&post_type=horarios&include=id,title"; 

                    obtenerMasHorarios();
                }
            }else{
                
                // Once paging has ended, each scroll event removes the footer if at least one page
                // has loaded, and clears hayFooter so a rebuilt list does not add it back.
                if(pagina>1)
                    getListView().removeFooterView(footerLista);
                
                hayFooter= false;
            }
        }
        
    }

    /**
     * Fetches a later page. Unlike obtenerHorarios it skips the category total, leaves the
     * full-screen progress bar alone, and reports network errors with a toast while keeping the
     * loaded rows.
     */
    public void obtenerMasHorarios()
    {
        estaCargando = true;
        
        JsonObjectRequest req = new JsonObjectRequest(url, null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try 
                        {
                            paginasTotales = response.getInt("pages");
                            conteoUltimoResultado = response.getInt("count");
                            
                            JSONArray posts = response.getJSONArray("posts");
                             
                            if(posts.length()>0)
                            {
                                for(int i=0;i<posts.length();i++)
                                {
                                    JSONObject horario = posts.getJSONObject(i);
                                    listaHorarios.add(new ElementoLista(horario.getInt("id"), horario.getString("title").replace("&#8211;", "-")));
                                }
                                
                                adapter.agregarItems(conteoUltimoResultado);

                                // Example: with pages 3, the first page moves pagina to 2 and page
                                // two moves it to 3; page three arrives with pagina 3, equal to 3,
                                // so paging stops and pagina becomes 4.
                                if(pagina == paginasTotales)
                                {
                                    hayMasDatos = false;
                                }

                                
                                pagina++;
                                estaCargando = false;
                            }
                        } catch (JSONException e) {
                            // A malformed later page only logs and clears estaCargando; rows
                            // already shown stay.
                            Log.e(TAG, "Error al obtener los posts de yo viajo");
                            estaCargando = false;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        estaCargando = false;
                        // The list stays usable, and scrolling near the end again will request the
                        // same page, since pagina was not advanced.
                        Toast errorToast = Toast.makeText(getActivity(), getString(R.string.hubo_error_red), Toast.LENGTH_LONG);
                        errorToast.show();
                        
                    }
                });
 
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
    }
    
    @Override
    public void onDestroy() {
        // Cancels requests queued under TAG by either fetch method before the fragment is
        // destroyed.
        ApplicationController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }
    
}
