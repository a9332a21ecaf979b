/*
 * Shows one schedule whose id and title come from the fragment arguments. onCreate builds the
 * query URL and, if there is a connection, fetches the post as JSON with Volley. onResponse fills
 * the shared Horario, builds an HTML page into contenidoMostrado and loads it into the WebView. It
 * then sets terminado, which every options-menu action checks before it runs. A failed request or
 * parse shows a tappable retry message. Because the instance is retained, a recreated view reloads
 * the saved HTML instead of fetching again, and onDestroy cancels requests carrying TAG.
 */
package rfh.sa.yoviajo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.objetos.Autor;
import rfh.sa.yoviajo.objetos.Horario;
import rfh.sa.yoviajo.utilities.helpers.ManejadorBD;
import rfh.sa.yoviajo.activities.MapActivity;
import rfh.sa.yoviajo.utilities.ApplicationController;

public class FragComplementario extends Fragment
{
	private WebView webView;
	private ProgressBar barraProgreso;
	private String url;
	/**
	 * instanciaSalvada becomes true after the first onCreateView and terminado after a successful
	 * parse. hayConexion becomes false when there is no connection or a load fails. cargaDetenida
	 * is cleared when a request starts and set once it succeeds.
	 */
	private boolean instanciaSalvada, cargaDetenida, terminado, hayConexion;
	private Bundle parametros;
	private static final String TAG = "horario";
	private Horario horario;
	private View rootView;
	/**
	 * Holds the complete HTML page built in onResponse so onCreateView can reload it into a fresh
	 * WebView without another request.
	 */
	private String contenidoMostrado;
	private String divBanner;
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		horario = new Horario();		
		// The arguments must be set and carry idHorario and tituloHorario; with no arguments the
		// following reads throw.
		parametros = getArguments();
		
		horario.id = parametros.getInt("idHorario");		
		horario.titulo = parametros.getString("tituloHorario");
		// The include list names exactly the fields onResponse reads. For example, id 42 produces
		// post_id=42.
		url = "http://schedules.example/chronos/?json=get_post&post_id=" + String.valueOf(horario.id) + "&include=id,title,content,modified,mapa,author,noticias,complementario,tarifa&post_type=horarios";		
		
		instanciaSalvada = false;		
		cargaDetenida = false;
		terminado = false;
		divBanner = "";
		hayConexion = true;
		
		// Without a connection nothing is requested here. onCreateView sees hayConexion false and
		// shows the retry message, whose click starts the request later.
		if (ApplicationController.getInstance().checkInternetConnection())
			obtenerHorario();
		else
			hayConexion = false;
		
		setHasOptionsMenu(true);		
		// Retaining the instance means onCreate is not rerun on a configuration change, so the
		// request is not repeated and the parsed data and HTML survive.
		setRetainInstance(true);		
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		rootView = inflater.inflate(R.layout.frag_evento, container, false);
		webView = (WebView)rootView.findViewById(R.id.webEvento);		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		float fontSize = getResources().getDimension(R.dimen.web_text_size); 
		webView.getSettings().setDefaultFontSize((int) fontSize);
		AbrirEnlace cliente = new AbrirEnlace();		
		webView.setWebViewClient(cliente);		
		barraProgreso = (ProgressBar) rootView.findViewById(R.id.pgbEvento);
		
		// On a recreated view of the retained fragment, the progress bar is hidden, and the saved
		// page is reloaded only if parsing had finished.
		if (instanciaSalvada)
		{
			barraProgreso.setVisibility(View.GONE);
			
			if (terminado)
				webView.loadDataWithBaseURL(null, contenidoMostrado, "text/html","UTF-8", null);
		}
		else
			instanciaSalvada = true;
		
		// Done after inflation because the message is added to rootView.
		if (!hayConexion)
			showNoConnectionMessage();
				
		return rootView;
	}
	
	/**
	 * Adds a centred icon-and-text view on top of rootView using RelativeLayout rules. A tap
	 * retries only if a connection now exists; otherwise the tap does nothing and the message
	 * stays.
	 */
	private void showNoConnectionMessage()
	{
		barraProgreso.setVisibility(View.GONE);
		final TextView noConexion = new TextView(getActivity());
		noConexion.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_error_face, 0, 0);
		noConexion.setText(getString(R.string.no_conexion_fav));
		noConexion.setGravity(Gravity.CENTER);	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		((ViewGroup) rootView).addView(noConexion, params);
		
		noConexion.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)				
			{
				if (ApplicationController.getInstance().checkInternetConnection())	
				{
					hayConexion = true;				
					((ViewGroup)rootView).removeView(v);
					barraProgreso.setVisibility(View.VISIBLE);
					obtenerHorario();
				}				
			}			
		});
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		// Each action needs terminado, otherwise it shows the "wait" toast. The method returns
		// true for every item, including unhandled ones.
		int id = item.getItemId();
		
		switch (id)
		{
		case R.id.action_ver_mapa:
			
			if (terminado)
			{
				// The map opens only when getServicios returns true; otherwise a toast is shown.
				if (ApplicationController.getInstance().getServicios())
				{
					Intent intentoMapa = new Intent();
					intentoMapa.putExtra("ParentClassName", "activities.ComplementaryActivity");
					intentoMapa.putExtra("lat", horario.latitud);
					intentoMapa.putExtra("lng", horario.longitud);
					intentoMapa.putExtra("titulo", horario.titulo);
					intentoMapa.putExtra("direccion", horario.direccion);
					startActivity(intentoMapa.setClass(getActivity(), MapActivity.class));				
				}
				else
				{
					Toast toast = Toast.makeText(getActivity(), getString(R.string.no_services), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			else
			{
				Toast toast = Toast.makeText(getActivity(), getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
				toast.show();
			}
			
			break;
		case R.id.action_reportar:
			
			if (terminado)
			{
				Intent intentReporte = new Intent();
				intentReporte.putExtra("ParentClassName", "activities.ScheduleWithTabs");
				// Replaces the HTML entity for an en dash with a plain hyphen so the title reads
				// correctly outside the WebView.
				intentReporte.putExtra("tituloHorario", horario.titulo.replace("&#8211;", "-"));
				startActivity(intentReporte.setClass(getActivity(), ActividadReporteNoPrincipal.class));
			}
			else
			{
				Toast toastReporte = Toast.makeText(getActivity(), getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
				toastReporte.show();
			}
			
			break;
			
		case R.id.action_agregar:
			
			if (terminado)
			{
				agregarFavoritas();
			}
			else
			{
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
				toast.show();
			}
			
			break;		
		
		case R.id.action_noticias:
			
			if (terminado)
			{
				FragmentManager fragmentManager = getFragmentManager();				
				DialogFrag dialogo = new DialogFrag();
				
				// The placeholder is written back into horario.noticias, so a later
				// agregarFavoritas stores the placeholder text instead of an empty value.
				if (horario.noticias == null || horario.noticias.equalsIgnoreCase(""))
					horario.noticias = getString(R.string.no_noticias);
				
				Bundle bundleNoticias = new Bundle();
				bundleNoticias.putString("noticias", horario.noticias);
				dialogo.setArguments(bundleNoticias);
				dialogo.show(fragmentManager, "tagAlerta");
			}
			else
			{
				Toast toastNoticia = Toast.makeText(getActivity(), getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
				toastNoticia.show();
			}
			
			break;
			
		default:
			break;
		}		
		
		return true;
	}	
	
	/**
	 * Keeps every navigation out of the WebView by always returning true. Links containing
	 * wp-content are simply swallowed, and any other link is offered to external apps through a
	 * chooser.
	 */
	public class AbrirEnlace extends WebViewClient 
    {
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			/*Los enlaces que no contienen la palabra clave wp-content se abren con una aplicacion externa;
			 * ningun enlace se carga dentro del WebView.
			 */
			if (!(url.contains("wp-content")))
			{				
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				Intent chooser = Intent.createChooser(intent, getString(R.string.abrir_con));
				startActivity(chooser);
			}
            return true;
        }		
		
		@Override
	    public void onReceivedError(WebView view, int errorCode, 
	                        String description, String failingUrl) 
	    {
	        Toast.makeText(getActivity().getApplicationContext(), "Oh no! ", Toast.LENGTH_SHORT).show();
	    }		
    }	
		
	/**
	 * Enqueues the request under TAG so onDestroy can cancel it. Both listeners update the fields
	 * and views of this fragment.
	 */
	public void obtenerHorario()
	{		
		cargaDetenida = false;
		JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					// Any missing key makes a get call throw JSONException, which ends in the
					// catch and shows the retry message like a network failure.
					JSONObject objetoHorario = response.getJSONObject("post");
																				
					horario.id = objetoHorario.getInt("id");
					horario.titulo = objetoHorario.getString("title");					
					horario.contenido = objetoHorario.getString("content");					
					horario.modificacion = objetoHorario.getString("modified");
					horario.idComplementario = objetoHorario.getInt("complementario");
					
					JSONObject autor = objetoHorario.getJSONObject("author");
					horario.autor = new Autor();
					horario.autor.id = autor.getString("id");
					horario.autor.nombre = autor.getString("name");
					// opt returns null for an absent key, so an author without a description gets
					// an empty string instead of an exception.
					if (autor.opt("description") != null)
						horario.autor.descripcion = autor.getString("description");
					else
						horario.autor.descripcion = "";	
					
					JSONObject datosMapa = objetoHorario.getJSONObject("mapa");
					horario.direccion = datosMapa.getString("address");
					horario.latitud = datosMapa.getDouble("lat");
					horario.longitud = datosMapa.getDouble("lng");
					
					horario.noticias =  objetoHorario.getString("noticias");
					
					horario.tarifa = objetoHorario.getString("tarifa");
					
					// An empty fare becomes the "not available" text. The leading space separates
					// it from the bold price label it follows.
					if (horario.tarifa.isEmpty())
						horario.tarifa = " " + getString(R.string.no_disponible);
					
					// When getEsMayorHoney is true, the banner is fixed to the bottom and an 80px
					// spacer div keeps the last content from hiding under it. Otherwise the banner
					// simply follows the content.
					if (ApplicationController.getInstance().getEsMayorHoney())
					{
						divBanner = "<div style=\" height:80px; \"></div>" + 
								"<div style=\" position: fixed;" +
								"bottom: 0px;" +
								"left: 0;" +
								"right: 0;" +
								"margin-botton: 0px;" +
								"text-align: center;\"" +
								"> <iframe src=\"http://ads.example/banner/patrocinador.html\" width=\"100%\" height=\"80\" frameborder=\"0\" scrolling=\"no\" allowTransparency=\"true\"></iframe></div>";
					}
					else
					{
						divBanner = "<div style=\" bottom: 0px;" +
								"left: 0;" +
								"right: 0;" +
								"margin-botton: 0px;" +
								"text-align: center;\"" +
								"> <iframe src=\"http://ads.example/banner/patrocinador.html\" width=\"100%\" height=\"80\" frameborder=\"0\" scrolling=\"no\" allowTransparency=\"true\"></iframe></div>";
					}
					
					// Assembles the page from title, price, post content and author, with no-cache
					// meta tags. Values are inserted as received, so any markup in them is
					// rendered.
					contenidoMostrado = "<!DOCTYPE html><html><head><meta http-equiv=\"cache-control\" content=\"max-age=0\"/><meta http-equiv=\"cache-control\" content=\"no-cache\"/><meta http-equiv=\"Cache-Control\" content=\"no-store\"/><meta http-equiv=\"pragma\" content=\"no-cache\"/></head><body>"  + "<div><p><strong>" + horario.titulo + "</strong></p></div>\n" +
							"<div><p><strong>" + getString(R.string.precio)  + "</strong> " +  
							horario.tarifa + "</p></div>\n" + 
							"<div>" + horario.contenido + "</div>" + 
							"<div><p><strong>" + getString(R.string.confirmado_por) + "</strong> " + horario.autor.nombre + "</p>\n<p>" + horario.autor.descripcion +"</p></div>\n"
							+ divBanner + "</body></html>";
					// terminado is set before supportInvalidateOptionsMenu so the rebuilt menu
					// sees the finished state.
					terminado = true;
					barraProgreso.setVisibility(View.GONE);
					cargaDetenida = true;
					getActivity().supportInvalidateOptionsMenu();
					webView.loadDataWithBaseURL(null,contenidoMostrado, "text/html","UTF-8", null);
					getActivity().setTitle(horario.titulo.replace("&#8211;", "-")); //Cambia el titulo del actionbar por el nombre del horario, con el guion corregido
				}
				
				catch (JSONException e)
				{			
					Log.e(TAG, "Error al obtener el evento de yo viajo");
					e.printStackTrace();
					// A parse failure is treated the same as a network error, hiding the progress
					// bar and offering a retry.
					hayConexion = false;
					showNoConnectionMessage();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				hayConexion = false;
				showNoConnectionMessage();
				VolleyLog.e("Error: ", error.getMessage());
			}
		});	
		ApplicationController.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * Writes the current Horario into the horarios table of the "horario" database, the same one
	 * FragFavoritas reads. INSERT OR REPLACE overwrites any row that conflicts on a unique key,
	 * and latitude and longitude are stored as strings.
	 */
	private void agregarFavoritas()
	{
		ManejadorBD manejadorDB = new ManejadorBD(getActivity().getApplicationContext(), "horario", null, 1);
		SQLiteDatabase baseDatos = manejadorDB.getWritableDatabase();
		
		if (baseDatos != null)
		{
			baseDatos.execSQL( "INSERT OR REPLACE INTO horarios " +
					"(id, titulo, contenido, modificacion, autor_id, autor_nombre, autor_descripcion, direccion, latitud, longitud, noticias, tarifa) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] {
					horario.id, horario.titulo,
					horario.contenido, horario.modificacion,
					horario.autor.id, horario.autor.nombre,
					horario.autor.descripcion, horario.direccion,
					String.valueOf(horario.latitud), String.valueOf(horario.longitud),
					horario.noticias, horario.tarifa
					});
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.guardado_favs), Toast.LENGTH_LONG);
					toast.show();
		}
		else
			Log.e("TAG", "Error guardando el favorito");
		
		baseDatos.close();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();	
		// Cancelling by TAG stops Volley from delivering a pending response to a destroyed
		// fragment.
		ApplicationController.getInstance().cancelPendingRequests(TAG);
	}
}
