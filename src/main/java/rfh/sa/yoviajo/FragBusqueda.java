/*
 * Runs a paged schedule search against a JSON web service and shows the results in a list that
 * grows as the user scrolls. realizarBusqueda resets the state and requests page 1 through
 * obtenerResultados; onScroll then requests each next page through obtenerMasResultados, and a
 * footer row sits below the list while more pages exist. The paging state lives in fields shared
 * by these methods and the Volley callbacks, and it survives configuration changes because the
 * instance is retained. The host activity must be a SearchActivity, since progress updates cast to
 * it.
 */
package rfh.sa.yoviajo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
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
import rfh.sa.yoviajo.activities.SearchActivity;
import rfh.sa.yoviajo.utilities.ApplicationController;

public class FragBusqueda extends ListFragment implements AbsListView.OnScrollListener
{
	private static final String TAG = "frag_horarios_busqueda";
	private List <ElementoLista> listaHorarios; // creo la lista que contendra los resultados de la búsqueda
	private AdapterLista adapter;
	private String palabraBusqueda, url;
	private TextView mensaje;
	private View rootView, footerLista;
	/**
	 * hayMasDatos starts true so the first response decides it; estaCargando keeps onScroll from
	 * starting a request while one is pending; hayFooter records whether footerLista has been
	 * attached to the list view.
	 */
	private boolean instanciaSalvada, hayMasDatos = true, hayFooter, estaCargando, hayConexion;
	/**
	 * pagina is the next page to request: it starts at 1 and advances after each parsed response,
	 * so once page 1 arrives it holds 2. paginasTotales and conteoUltimoResultado come from the
	 * "pages" and "count" fields of the latest response.
	 */
	private int paginasTotales, pagina, conteoUltimoResultado, totalItems;
	
	// Cantidad de items antes del final de la lista a partir de la cual se cargan más resultados.
	private final int DISPARADOR_CARGAR_MAS = 2;
	
	public FragBusqueda()
	{
		totalItems = 100;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The adapter wraps this same list, so the callbacks add to listaHorarios and then refresh
		// the adapter.
		listaHorarios = new ArrayList <ElementoLista>();
		adapter = new AdapterLista(getActivity(), listaHorarios);
		palabraBusqueda = "";
		instanciaSalvada = false;
		paginasTotales = 15;
		pagina = 1;
		conteoUltimoResultado = 0;
		estaCargando = false;
		hayFooter = false;
		hayConexion = true;
		url = "";
		totalItems = 100;
		// verificar conexión
		if(!ApplicationController.getInstance().checkInternetConnection())
			hayConexion = false;
		// hacer que retenga las instancias
		setRetainInstance(true);
	}
	
	/**
	 * Because the instance is retained, this runs again after each configuration change with the
	 * fields intact, so the views are re-inflated and the no-connection message is restored from
	 * hayConexion.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// "mostrar" el layout 'frag_busqueda'
		rootView = inflater.inflate(R.layout.frag_busqueda, container, false);
		mensaje = (TextView) rootView.findViewById(R.id.txtMensaje);
		// A new footer is inflated with each view; it is attached later, in onViewCreated or
		// obtenerResultados.
		footerLista = View.inflate(getActivity(), R.layout.list_footer, null);
		
		// preguntar si hay conexión
		if(!hayConexion){
			mensaje.setText( getString(R.string.no_conexion) );
			mensaje.setVisibility(View.VISIBLE);
		}
		
		if(!instanciaSalvada){
			instanciaSalvada = true;
		}
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		getListView().setOnScrollListener(this);
		
		// After a recreation the list view is new, so a footer that was showing is attached again
		// and the retained adapter, with its results, is set back on it.
		if(hayFooter)
		{
		    getListView().addFooterView(footerLista, null, false);
		    getListView().setAdapter(adapter);
		}
	}
	
	/**
	 * Needs the view to exist, since it touches mensaje and the list view. Without a connection
	 * only a toast is shown and the previous results stay.
	 */
	public void realizarBusqueda(String terminoBusqueda)
	{
		// verificar conexión
		if(ApplicationController.getInstance().checkInternetConnection() )
        {
        	hayConexion = true;
        	palabraBusqueda = terminoBusqueda;
        	mensaje.setVisibility(View.INVISIBLE);
        	// Old results are dropped and paging restarts at page 1 before the request, so a new
        	// term never mixes with earlier pages.
        	listaHorarios.clear();
        	pagina = 1;
            adapter.notifyDataSetChanged();
        	// count=20 asks for pages of 20, the size obtenerResultados compares against to decide
        	// whether another page may exist; Uri.encode escapes the term for the query string, so
        	// a space becomes %20.
        	url = "http://horarios.example/chronos/?json=get_search_results&post_type=horarios&count=20&page=" + pagina + "&include=id,title&search=" + Uri.encode(palabraBusqueda);
            
            // A footer left from the previous search is removed so the first response of this one
            // can decide whether to add it again.
            if(hayFooter)
            {
            	getListView().removeFooterView(footerLista);
        		hayFooter = false;
            }
            
        	obtenerResultados();
        	
        	((SearchActivity) getActivity()).changeProgressBar(true);
        }
        else
		{
			Toast errorToast = Toast.makeText(getActivity(), getString(R.string.no_conexion), Toast.LENGTH_LONG);
		    errorToast.show();
		}
	}
	
	/**
	 * The request is queued with TAG so that onDestroy can cancel it.
	 */
	public void obtenerResultados()
	{
		estaCargando = true;
		
		// pedir por un objeto JSON. El resultado será un JSONObject
        JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() 
        {
            @Override
            public void onResponse(JSONObject response) 
            {
                try 
                {
                	paginasTotales = response.getInt("pages");
                	conteoUltimoResultado = response.getInt("count");
                	// obtener el arreglo 'posts' del JSON
                	JSONArray posts = response.getJSONArray("posts");
                	
                	// si obtuvimos algún post
                	if(posts.length() > 0){
                		// iterar por cada uno de los posts obtenidos
	                    for (int indice = 0; indice < posts.length(); indice++) 
	                    {
	                    	JSONObject horario = posts.getJSONObject(indice);
	                    	
	                    	// añadir el id y título al listado de resultados
	                    	listaHorarios.add(new ElementoLista(horario.getInt("id"), horario.getString("title").replace("&#8211;", "-")));
	                    }
	                    
	                    // A full page of 20 with more than one page in total means more results
	                    // may follow, so the footer is shown and scrolling can load more; a
	                    // shorter page or a single page ends paging. For example count 20 with
	                    // pages 3 adds the footer, while count 7 ends it.
	                    if(conteoUltimoResultado == 20)
	                    {
	                    	if(paginasTotales != 1)
	                    	{
		                    	getListView().addFooterView(footerLista, null, false);
	                    		footerLista.setVisibility(View.VISIBLE);
	                    		hayFooter = true;
	                    		hayMasDatos = true;
	                    	}
	                    	else
	                    	{
	                    		hayMasDatos = false;
	                    		hayFooter = false;
	                    	}
	                    }
	                    else
	                    {
	                    	hayMasDatos = false;
	                    	hayFooter = false;
	                    }
	                    
	                    adapter.agregarItems( 20 );
	                    setListAdapter(adapter);
	                    
	                    ((SearchActivity) getActivity()).changeProgressBar(false);
                	}
                	else
                	{
                		((SearchActivity) getActivity()).changeProgressBar(false);
                		// No posts means nothing was found; listaHorarios stays empty, so onScroll
                		// will not request further pages.
                		mensaje.setVisibility(View.VISIBLE);
                		mensaje.setText(getString(R.string.textview_busqueda_no_result));
                	}
                	
					// The counter advances even when no posts came back; on a JSONException it
					// does not, so the same page may be requested again.
					pagina++;
                	estaCargando = false;
                } 
                catch (JSONException e) 
                {
                	Log.e(TAG,"Error al obtener los posts del servidor" + e.getMessage() );
                	estaCargando = false;
                	((SearchActivity) getActivity()).changeProgressBar(false);
                }
            }
        }, new Response.ErrorListener() 
        {
            @Override
            public void onErrorResponse(VolleyError error) 
            {
            	estaCargando = false;
            	// realizarBusqueda checks the connection itself, so this flag does not block the
            	// next search.
            	hayConexion = false;
            	((SearchActivity) getActivity()).changeProgressBar(false);
            	Toast errorToast = Toast.makeText(getActivity(), getString(R.string.hubo_error_red), Toast.LENGTH_LONG);
            	errorToast.show();
                VolleyLog.e("Error: " , error.getMessage());
            }
        });
        
        // Agregar a la cola de peticiones.
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * Método para obtener más resultados de la búsqueda
	 */
	public void obtenerMasResultados()
	{
		// Appends the page in url, which onScroll has just rebuilt with the current pagina. Unlike
		// obtenerResultados it leaves the footer and progress bar alone; onScroll removes the
		// footer once hayMasDatos is false.
		estaCargando = true;
		
		// pedir por un objeto JSON. El resultado será un JSONObject
        JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() 
        {
            @Override
            public void onResponse(JSONObject response) 
            {
                try 
                {
                	paginasTotales = response.getInt("pages");
                	conteoUltimoResultado = response.getInt("count");
                	// obtener el arreglo 'posts' del JSON
                	JSONArray posts = response.getJSONArray("posts");
                	
                	// si obtuvimos algún post
                	if(posts.length() > 0){
                		// iterar por cada uno de los posts obtenidos
	                    for (int indice = 0; indice < posts.length(); indice++) 
	                    {
	                    	JSONObject horario = posts.getJSONObject(indice);
	                    	
	                    	// añadir el id y título al listado de resultados
	                    	listaHorarios.add(new ElementoLista(horario.getInt("id"), horario.getString("title").replace("&#8211;", "-")));
	                    }
                	}
                	
                	adapter.notifyDataSetChanged();
                	
                	// pagina still holds the page just received, so equality marks the last one.
                	// With pages 3: page 2 arrives with pagina 2 and paging continues; page 3
                	// arrives with pagina 3, hayMasDatos turns false and pagina moves to 4.
                	if(pagina == paginasTotales)
                		hayMasDatos = false;
                	
                	pagina++;
                	estaCargando = false;
                } 
                catch (JSONException e) 
                {
                	Log.e(TAG,"Error al obtener los posts del servidor" + e.getMessage() );
                	estaCargando = false;
                }
            }
        }, new Response.ErrorListener() 
        {
            @Override
            public void onErrorResponse(VolleyError error) 
            {
            	// Only the loading flag is reset, so with hayMasDatos still true the next scroll
            	// near the end requests the same page again.
            	estaCargando = false;
            	Toast errorToast = Toast.makeText(getActivity(), getString(R.string.hubo_error_red), Toast.LENGTH_LONG);
            	errorToast.show();
                VolleyLog.e("Error: " , error.getMessage());
            }
        });
        
        // Agregar a la cola de peticiones.
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
	}
	
	@Override
	public void onDestroy() 
	{
	    // Pending search requests carry TAG, so their callbacks are dropped once the fragment is
	    // gone; with a retained instance this does not happen on rotation.
	    ApplicationController.getInstance().cancelPendingRequests(TAG);
	    super.onDestroy();
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) 
    {
        super.onListItemClick(l, v, position, id);
        
        Intent intentoHorario = new Intent();
        // The parent is given as a class name below the app package, the form
        // ActividadReporteNoPrincipal resolves by prefixing the package for up navigation.
        intentoHorario.putExtra("ParentClassName", "activities.SearchActivity");
        // Positions index listaHorarios directly. The footer sits after the last item and is not
        // selectable, so item positions match list indices.
        intentoHorario.putExtra("idHorario", listaHorarios.get(position).id);
        intentoHorario.putExtra("tituloHorario", listaHorarios.get(position).titulo);
		startActivity(intentoHorario.setClass(getActivity(),ScheduleWithTabs.class));
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
	}

	/**
	 * Called on every scroll movement; estaCargando keeps it from starting a page request while
	 * another is pending.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		if(!estaCargando)
		{
			if(hayMasDatos)
			{
				// totalItemCount includes the footer. With 20 items plus the footer (21), loading
				// starts once firstVisibleItem + visibleItemCount reaches 19. An empty list (no search
				// yet, or nothing found) has no next page.
				if (!listaHorarios.isEmpty() && (totalItemCount - DISPARADOR_CARGAR_MAS) <= (firstVisibleItem + visibleItemCount)) 
				{
					// url is rebuilt because pagina has moved on since the last request; the term
					// is the one saved by realizarBusqueda.
					url = "http://horarios.example/chronos/?json=get_search_results&post_type=horarios&count=20&page=" + pagina + "&include=id,title&search=" + Uri.encode(palabraBusqueda);
					obtenerMasResultados();
				}
			}
			else
			{
				// While pagina is still 1 no first response has been parsed for this search, so no
				// footer was added to remove.
				if(pagina > 1)
					getListView().removeFooterView(footerLista);
                
				hayFooter = false;
			}
		}
	}
	
}
