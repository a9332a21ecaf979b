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
 * Lista de horarios para un distrito específico.
 */
public class FragHorariosDistrito extends ListFragment
    implements AbsListView.OnScrollListener {

    /**
     * Etiqueta para los logs y la cola de peticiones.
     */
    private static final String TAG = "frag_horarios_provincia";

    private AdapterLista adapter;
    private Bundle parametros;
    private List<ElementoLista> listaHorarios;
    private View footerLista;
    private View rootView;
    private ProgressBar barraProgreso;
    private ProgressBar barraCargarMas;

    private String idDistrito;
    private String url;
    private int conteoUltimoResultado;
    private int pagina;
    private int paginasTotales;
    private int totalItems = 100;

    private boolean estaCargando;
    private boolean hayMasDatos = true;
    private boolean hayFooter;
    private boolean hayConexion;
    private boolean instanciaSalvada;

    private final int DISPARADOR_CARGAR_MAS = 2;

    /**
     * setRetainInstance(true) below makes this run once per fragment. The list, the adapter and
     * the first request therefore survive a rotation and are not repeated.
     */
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        listaHorarios = new ArrayList<ElementoLista>( );
        adapter = new AdapterLista( getActivity(), listaHorarios );
        parametros = getArguments();
        // The district id is read as an int and turned into text for the query string. A missing
        // key gives 0.
        idDistrito = String.valueOf( parametros.getInt("idDistrito") );
        instanciaSalvada = false;
        paginasTotales = 15;
        pagina = 1;
        hayFooter = false;
        hayConexion = true;

        conteoUltimoResultado = 0;
        totalItems = 100;

        // url holds page 1 as fixed text and does not follow pagina, so onScroll rebuilds it
        // before each later page. The responses are checked against 20 because this asks for
        // count=20.
        url = "http://horarios-ejemplo.example/chronos/?"
                + "json=get_category_posts&"
                + "count=20&"
                + "page=" + pagina + "&"
                + "category_id=" + idDistrito + "&"
                + "post_type=horarios&"
                + "include=id,title";

        if( ApplicationController.getInstance().checkInternetConnection() ){
            obtenerHorarios();
        } else {
            // With no connection no request is sent. onCreateView then shows the retry message
            // instead of leaving the progress bar spinning.
            hayConexion = false;

        }

        // En caso de cambios en configuración, como rotar el dispositivo,
        // esto nos permite preservar la instancia y evitar cargar
        // de nuevo el objeto.
        setRetainInstance( true );

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        rootView = inflater.inflate(R.layout.frag_inicio, container, false);
        barraProgreso = (ProgressBar) rootView.findViewById( R.id.pgbInicio );
        // If getListView() is called at this point, it will throw a
        // IllegalStateException as Fragment requires its content to be done
        // on onViewCreated().

        // Creamos la barra para cargar más items.
        footerLista = View.inflate(getActivity(), R.layout.list_footer, null);
        barraCargarMas = (ProgressBar) footerLista.findViewById( R.id.progressBarCargarMas );

        // Only the first view shows the progress bar. After a rotation the retained fragment still
        // has instanciaSalvada set, so the new view keeps the visibility the layout defines.
        if( !instanciaSalvada ){
            barraProgreso.setVisibility(View.VISIBLE);
            instanciaSalvada = true;

        }

        if( !hayConexion ){
            showNoConnectionMessage();

        }

        return rootView;

    }

    private void showNoConnectionMessage(){
        // Esconde el ProgressBar.
        barraProgreso.setVisibility(View.GONE);

        // Creamos un nuevo textView
        TextView noConexion = new TextView( getActivity() );
        noConexion.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_error_face, 0, 0 );
        noConexion.setText(getString(R.string.no_conexion_fav));
        noConexion.setGravity(Gravity.CENTER);

        // Agregamos el textView a la vista y centramos.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        params.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
        params.addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE );

        ((ViewGroup)rootView).addView( noConexion, params );

        // Click para reconectar.
        noConexion.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reuses url unchanged. pagina has not advanced because no page loaded, so
                // this asks for the first page again.
                if( ApplicationController.getInstance().checkInternetConnection() ){
                    hayConexion = true;
                    ((ViewGroup)rootView).removeView( v );
                    barraProgreso.setVisibility( View.VISIBLE );
                    obtenerHorarios();

                } else {
                    hayConexion = false;

                }

            }

        } );

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        super.onViewCreated( view, savedInstanceState );
        getListView().setOnScrollListener( this );

        // After a rotation the ListView is a new object. The footer is added back before
        // setAdapter because older ListView versions accept footers only before an adapter is set.
        if( hayFooter ){
            getListView().addFooterView( footerLista, null, false );
            getListView().setAdapter( adapter );
        }

    }

    public void obtenerHorarios(){
        estaCargando = true;
        JsonObjectRequest req = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            JSONObject horario;
                            // Volley delivers this callback on the main thread, so views can be
                            // updated here. Any missing key throws JSONException, which keeps the
                            // fields already assigned, is logged and ends the load.
                            paginasTotales = response.getInt("pages");
                            conteoUltimoResultado = response.getInt("count");

                            // Obtenemos la cantidad de horarios en esta categoría de la respuesta.
                            JSONObject categoria = response.getJSONObject("category");
                            totalItems = categoria.getInt("post_count");

                            // Obtenemos los posts y agregamos los horarios correspondientes a la lista.
                            JSONArray posts;
                            posts = response.getJSONArray("posts");

                            if( posts.length() > 0 ){
                                for( int x = 0; x < posts.length(); x++ ){
                                    horario = posts.getJSONObject( x );
                                    ElementoLista temporal = new ElementoLista(
                                            horario.getInt( "id" ),
                                            horario.getString( "title" ).replace( "&#8211;", "-" ) );
                                    listaHorarios.add( temporal );

                                }

                                // Si la última llamada retornó 20, entonces puede haber más datos
                                // disponibles. Ajustamos para cargar más.
                                if( conteoUltimoResultado == 20){

                                    if( paginasTotales != 1 ){
                                        // The footer goes in before setListAdapter below, keeping
                                        // the footer-before-adapter order that ListView needs.
                                        getListView().addFooterView( footerLista, null, false );
                                        footerLista.setVisibility( View.VISIBLE );
                                        hayFooter = true;
                                        hayMasDatos = true;

                                    } else {
                                        hayMasDatos = false;
                                        hayFooter = false;

                                    }

                                } else {
                                    // No hay más datos.
                                    hayMasDatos = false;
                                    hayFooter = false;

                                }

                                setListAdapter(adapter);
                                adapter.agregarItems( conteoUltimoResultado );
                                barraProgreso.setVisibility( View.GONE );
                                // pagina now names the next page to request. For example, after
                                // page 1 loads it becomes 2, and onScroll puts that value into the
                                // url.
                                pagina++;
                                estaCargando = false;

                            } else {
                                // A district without schedules: the load ends on an empty list.
                                barraProgreso.setVisibility( View.GONE );
                                estaCargando = false;

                            }

                        } catch( JSONException e ) {
                            Log.e( TAG, "Error al obtener los posts de yo viajo" +
                                    e.getMessage() );
                            barraProgreso.setVisibility( View.GONE );
                            estaCargando = false;

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            // A failed first load replaces the progress bar with the no-connection message, whose
            // tap handler retries.
            estaCargando = false;
            hayConexion = false;
            showNoConnectionMessage();
            VolleyLog.e("Error: ", error.getMessage());
            }
            }
        );

        ApplicationController.getInstance().addToRequestQueue(req, TAG);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick( l, v, position, id );

        // Creamos un objeto intent con las propiedades del horario.
        Intent intentoHorario = new Intent( );
        intentoHorario.putExtra( "ParentClassName", "activities.DistrictActivity" );
        // Items come before the footer, which is not selectable, so position is also the index in
        // listaHorarios.
        intentoHorario.putExtra( "idHorario", listaHorarios.get( position ).id );
        intentoHorario.putExtra( "tituloHorario", listaHorarios.get( position ).titulo );
        startActivity( intentoHorario.setClass( getActivity(), ScheduleWithTabs.class) );

    }

    public void obtenerMasHorarios(){
        estaCargando = true;
        JsonObjectRequest req = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            JSONObject horario;
                            paginasTotales = response.getInt("pages");
                            conteoUltimoResultado = response.getInt("count");

                            // Obtenemos los posts y agregamos los horarios correspondientes a la lista.
                            JSONArray posts;
                            posts = response.getJSONArray("posts");

                            if( posts.length() > 0 ){
                                for( int x = 0; x < posts.length(); x++ ){
                                    horario = posts.getJSONObject( x );
                                    ElementoLista temporal = new ElementoLista(
                                            horario.getInt( "id" ),
                                            horario.getString( "title" ).replace( "&#8211;", "-" ) );
                                    listaHorarios.add( temporal );

                                }

                                adapter.agregarItems( conteoUltimoResultado );

                                // This is checked before pagina++. With pages = 3, loading page 3
                                // leaves pagina at 3 here and stops further loads.
                                if( pagina == paginasTotales ){
                                    hayMasDatos = false;

                                }

                                pagina++;
                                estaCargando = false;

                            }

                        } catch( JSONException e ) {
                            Log.e( TAG, "Error al obtener los posts de yo viajo" );
                            estaCargando = false;

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hayMasDatos stays true, so the next scroll near the end asks for the
                        // same page again. Rows already loaded remain in the list.
                        estaCargando = false;

                        Toast errorToast = Toast.makeText(
                                getActivity(),
                                getString( R.string.hubo_error_red ),
                                Toast.LENGTH_LONG
                        );

                        errorToast.show();

                    }
                }
        );
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
    }

    @Override
    public void onDestroy() {

        // En caso de que se destruya esta clase y todavía existan
        // peticiones en la cola, cancelarlas.
        ApplicationController.getInstance().cancelPendingRequests( TAG );
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Sin implementación para este método.

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // onScroll fires many times during one gesture, and estaCargando allows only one request
        // at a time.
        if( !estaCargando ){
            //Sistema para cargar más horarios al llegar al final de la lista.
            if( hayMasDatos ){

                // Example: 20 rows plus the footer give totalItemCount 21. With firstVisibleItem
                // 10 and 9 rows visible, 19 <= 21 - 2 = 19, so the next page is requested when the
                // end comes within two rows.
                // An empty list (first page not loaded) has no next page.
                if( !listaHorarios.isEmpty() && (totalItemCount - DISPARADOR_CARGAR_MAS)
                        <= (firstVisibleItem + visibleItemCount) ){

                    // Obtenemos más horarios.
                    url = "http://horarios-ejemplo.example/chronos/?"
                            + "json=get_category_posts&"
                            + "count=20&"
                            + "page=" + pagina + "&"
                            + "category_id=" + idDistrito + "&"
                            + "post_type=horarios&"
                            + "include=id,title";

                    obtenerMasHorarios();

                }

            } else {
                // pagina above 1 means at least one page has loaded. removeFooterView returns
                // false without error when the footer is not attached, so calling it on every
                // scroll does nothing further.
                if( pagina > 1 ){
                    getListView().removeFooterView( footerLista );

                }

                hayFooter = false;

            }

        }


    }
}
