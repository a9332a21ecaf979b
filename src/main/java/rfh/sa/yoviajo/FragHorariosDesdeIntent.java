/*
 * Fetches one schedule as JSON from the URL passed in the arguments, renders it as an HTML page in
 * a WebView, and offers menu actions on the loaded data: report, news, map with an optional bus
 * route, and saving to a local favourites table. onCreate starts the request, and the Volley
 * callback fills the shared Horario, the route lists and contenidoMostrado, then sets terminado.
 * Each menu action that needs the data checks terminado first. The instance is retained across
 * configuration changes, so these fields outlive the views, and onCreateView rebuilds the views
 * from them. A failed request or a parse error swaps the page for a tap-to-retry message.
 */
package rfh.sa.yoviajo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.objetos.Autor;
import rfh.sa.yoviajo.objetos.Horario;
import rfh.sa.yoviajo.utilities.helpers.ManejadorBD;
import rfh.sa.yoviajo.model.BusStopMarker;
import rfh.sa.yoviajo.model.Spot;
import rfh.sa.yoviajo.activities.ComplementaryActivity;
import rfh.sa.yoviajo.activities.MapActivity;
import rfh.sa.yoviajo.utilities.ApplicationController;

/**
 * Fragmento que obtiene y muestra un horario a partir de la url recibida en los argumentos
 *
 */
public class FragHorariosDesdeIntent extends Fragment{
    private final static String TAG="horario";

    /**
     * Endpoint of the schedule with "?json=1" appended; built once in onCreate and reused by every
     * retry.
     */
    private String url;

    private Bundle parametros;
    /**
     * Filled by the response callback and read by the menu actions and agregarFavoritas; only
     * complete once terminado is true.
     */
    private Horario horario;

    private WebView webView;
    private ProgressBar barraProgreso;

    private View rootView;
    /**
     * Full HTML page built after a successful response, kept so the WebView can be refilled when
     * the view is recreated.
     */
    private String contenidoMostrado;
    private String divBanner;

    //para el mapa de rutas
    ArrayList listaMarcadores;
    /**
     * Raw lists of BusStopMarker and Spot handed to the map as parcelable extras; both are null
     * when the response has no route or the route failed to parse.
     */
    ArrayList listaPuntosLinea;

    //controlar el ciclo de vida
    private boolean instanciaSalvada;
    private boolean cargaDetenida;
    /**
     * Set only once the page has been built, and gates the report, news, map and favourites
     * actions.
     */
    private boolean terminado;
    /**
     * False after a missing connection or a failed load; onCreateView reads it to show the retry
     * message again after a rebuild.
     */
    private boolean hayConexion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        horario = new Horario();
        // obtener parametros del intent anterior
        parametros = getArguments();
        url = parametros.getString("urlHorario")+"?json=1";

        instanciaSalvada=false;
        cargaDetenida=false;
        terminado=false;
        divBanner="";
        hayConexion = true;

        // With no connection no request is sent here; onCreateView then shows the retry message,
        // whose tap starts the request.
        if(ApplicationController.getInstance().checkInternetConnection()){
            obtenerHorario();
        } else {
            hayConexion = false;
        }

        //opciones de menu
        setHasOptionsMenu(true);
        //mantenter los datos para cuando se rote la pantalla por ejemplo
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ViewGroup that takes RelativeLayout parameters, because
        // showNoConnectionMessage adds its message to it directly.
        rootView = inflater.inflate(R.layout.frag_evento, container, false);
        // configurar web y barra
        webView = (WebView) rootView.findViewById(R.id.webEvento);
        // JavaScript is turned on for the rendered page, which includes the content HTML and the
        // sponsor iframe.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Routes link taps through AbrirEnlace, so links do not navigate inside this WebView.
        webView.setWebViewClient(new AbrirEnlace());

        barraProgreso = (ProgressBar) rootView.findViewById(R.id.pgbEvento);

        //comprobar si ya se habia cargado y mantener el estado segun la rotacion
        if(instanciaSalvada){
            //desactivar progreso bar si estaba activa
            barraProgreso.setVisibility(View.GONE);
            //verificar si ya se habia terminado de cargar
            if(terminado){
                webView.loadDataWithBaseURL("file:///android_asset/",contenidoMostrado,"text/html", "UTF-8", null);
            }
        } else{
            instanciaSalvada=true;
        }

        //si no hay conexion mostrar el mensaje
        if(!hayConexion){
            showNoConnectionMessage();
        }

        return rootView;
    }

    // mostrar el mensaje de sin conexion; al tocarlo se reintenta la carga
    private void showNoConnectionMessage() {
        barraProgreso.setVisibility(View.GONE);

        // A plain centered text with an icon is added on top of the layout instead of inflating a
        // separate view.
        TextView noConexion = new TextView(getActivity());
        noConexion.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error_face, 0, 0);
        noConexion.setText(getString(R.string.no_conexion_fav));
        noConexion.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

        ((ViewGroup)rootView).addView(noConexion,params);

        noConexion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the device is still offline the tap does nothing and the message stays;
                // otherwise it is removed and the load starts again.
                if(ApplicationController.getInstance().checkInternetConnection()){
                    hayConexion = true;
                    ((ViewGroup)rootView).removeView(v);
                    barraProgreso.setVisibility(View.VISIBLE);
                    obtenerHorario();
                }
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intentoReporte;
        Intent intentComplemetario;

        // Complementario needs only horario.idComplementario and so does not wait for terminado;
        // every other action shows the "wait" toast until loading is done.
        switch (id) {
            case R.id.action_complementario:
                intentComplemetario = new Intent();
                intentComplemetario.putExtra("ParentClassName", "activities.ScheduleWithTabs");
                intentComplemetario.putExtra("idHorario", horario.idComplementario);
                intentComplemetario.putExtra("tituloHorario", "complementario");
                startActivity(intentComplemetario.setClass(getActivity(), ComplementaryActivity.class));
                break;

            case R.id.action_reportar:
                if(terminado){
                    intentoReporte = new Intent();
                    intentoReporte.putExtra("ParentClassName", "activities.ScheduleWithTabs");
                    // The title comes from the server with an HTML en-dash entity, which is
                    // swapped for a plain hyphen before it is passed on.
                    intentoReporte.putExtra("tituloHorario", horario.titulo.replace("&#8211;", "-"));
                    startActivity(intentoReporte.setClass(getActivity(), ActividadReporteNoPrincipal.class));
                } else {
                    Toast toast = Toast.makeText(getActivity(),getString(R.string.debes_esperar),  Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case R.id.action_noticias:
                if(terminado){
                    FragmentManager fragmentManager = getFragmentManager();
                    DialogFrag dialogo = new DialogFrag();
                    // The default text is written into horario itself, so a later save to
                    // favourites also stores it.
                    if(horario.noticias==null || horario.noticias.equalsIgnoreCase("")){
                        horario.noticias = getString(R.string.no_noticias);
                    }

                    Bundle bundleNoticias = new Bundle();
                    bundleNoticias.putString("noticias",horario.noticias);
                    dialogo.setArguments(bundleNoticias);

                    dialogo.show(fragmentManager, "tagAlerta");
                } else {
                    Toast toastNoticia = Toast.makeText(getActivity(),getString(R.string.debes_esperar),  Toast.LENGTH_SHORT);
                    toastNoticia.show();
                }
                break;
            case R.id.action_ver_mapa:
                if(terminado){
                    // The map opens only when getServicios() reports the needed services;
                    // otherwise a toast explains they are unavailable.
                    if(ApplicationController.getInstance().getServicios()){
                        intentoReporte = new Intent();
                        intentoReporte.putExtra("ParentClassName", "activities.ScheduleWithTabs");
                        intentoReporte.putExtra("lat", horario.latitud);
                        intentoReporte.putExtra("lng", horario.longitud);
                        intentoReporte.putExtra("titulo", horario.titulo);
                        intentoReporte.putExtra("direccion", horario.direccion);
                        //si hay datos para la ruta
                        boolean hayRuta = (listaMarcadores!=null) & (listaPuntosLinea!=null);
                        if(hayRuta){
                            intentoReporte.putParcelableArrayListExtra("listaMarcadores", listaMarcadores);
                            intentoReporte.putParcelableArrayListExtra("listaPuntos", listaPuntosLinea);
                            Log.e("mapa", "hay una ruta para el mapa");
                        } else {
                            Log.e("mapa", "no hay una ruta para el mapa");
                        }

                        startActivity(intentoReporte.setClass(getActivity(), MapActivity.class));
                    } else {
                        //mostrar mensaje de servicios no disponibles
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.no_services), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.debes_esperar),  Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case R.id.action_agregar:
                if(terminado){
                    agregarFavoritas();
                } else {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
        }

        // True is returned for every item, including ids not handled here.
        return true;
    }

    /**
     * funcion que obtiene el horario desde el url y muestra toda la informacion respectiva
     *
     */
    public void obtenerHorario(){
        cargaDetenida = false;

        // Volley delivers both callbacks on the main thread, which lets them touch the views and
        // fields directly.
        JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any of these getX calls throws JSONException when a key is missing or has
                    // the wrong type, which ends in the catch at the bottom and shows the retry
                    // message.
                    JSONObject jObj = response.getJSONObject("post");
                    horario.id = jObj.getInt("id");
                    horario.titulo = jObj.getString("title");
                    horario.contenido = jObj.getString("content");
                    horario.modificacion = jObj.getString("modified");
                    horario.idComplementario = jObj.getInt("complementario");

                    JSONObject autor;
                    autor = jObj.getJSONObject("author");
                    //instanciar el autor
                    horario.autor = new Autor();
                    horario.autor.id = autor.getString("id");
                    horario.autor.nombre = autor.getString("name");
                    // opt returns null only when the key is absent, which is mapped to an empty
                    // description.
                    if(autor.opt("description")!=null){
                        horario.autor.descripcion = autor.getString("description");
                    } else {
                        horario.autor.descripcion = "";
                    }

                    JSONObject mapa;
                    mapa = jObj.getJSONObject("mapa");
                    horario.direccion = mapa.getString("address");
                    horario.latitud = mapa.getDouble("lat");
                    horario.longitud = mapa.getDouble("lng");

                    // isNull is true both for a missing key and for a JSON null, so schedules
                    // without a route skip this block and leave the lists as they were.
                    if(!jObj.isNull("rutas")){
                        // Route errors are caught separately so a broken route clears only the
                        // route lists and the schedule still loads.
                        try {
                            //obtener las rutas
                            listaMarcadores = new ArrayList();
                            listaPuntosLinea = new ArrayList();
                            JSONObject rutaAutobus = jObj.getJSONObject("rutas");

                            //marcadores
                            JSONObject markers = rutaAutobus.getJSONObject("markers");
                            //linea
                            JSONObject puntosLinea =   rutaAutobus.getJSONObject("drawnItems");

                            //puntos de la linea
                            JSONArray coordenadasLinea = puntosLinea.getJSONArray("features");
                            JSONObject lineaObjeto;
                            // Only the geometry of the first drawn feature is used as the line.
                            lineaObjeto = coordenadasLinea.getJSONObject(0);
                            lineaObjeto = lineaObjeto.getJSONObject("geometry");

                            coordenadasLinea = lineaObjeto.getJSONArray("coordinates");
                            JSONArray coordendas;
                            for(int i=0; i < coordenadasLinea.length(); i++){
                                coordendas = coordenadasLinea.getJSONArray(i);
                                //las coordenadas vienen como [lng, lat]
                                listaPuntosLinea.add(new Spot(coordendas.getDouble(1), coordendas.getDouble(0)));
                            }

                            //obtener todos los puntos
                            JSONObject capa;
                            String nombreCapa;
                            JSONObject popUpData;
                            JSONArray coordenadasPunto;
                            BusStopMarker markerParada;
                            // Markers come as an object keyed by layer name, so they are walked by
                            // key; list order follows the iterator order of the keys.
                            Iterator<String> iteradorNombres = markers.keys();
                            while(iteradorNombres.hasNext()){
                                nombreCapa = iteradorNombres.next();
                                capa = markers.getJSONObject(nombreCapa);
                                popUpData = capa.getJSONObject("properties");
                                coordenadasPunto = capa.getJSONObject("geometry").getJSONArray("coordinates");
                                // Each stop takes its popup text from properties.popupContent and
                                // its position from the same swapped [lng, lat] pair.
                                listaMarcadores.add(new BusStopMarker(popUpData.getString("popupContent"), coordenadasPunto.getDouble(1), coordenadasPunto.getDouble(0)));
                            }
                        } catch (Exception e) {
                            listaPuntosLinea = null;
                            listaMarcadores = null;
                            Log.e(TAG, "error obteniendo la ruta");
                        }
                    }

                    horario.noticias = jObj.getString("noticias");
                    horario.tarifa = jObj.getString("tarifa");
                    // An empty fare is shown as a space followed by the "not available" text, the
                    // space separating it from the bold price label.
                    if(horario.tarifa.isEmpty()){
                        horario.tarifa = " " + getString(R.string.no_disponible);
                    }

                    //determinar el margen del div segun la version del SO
                    if(ApplicationController.getInstance().getEsMayorHoney()){
                        divBanner = "<div style=\" height:80px; \"></div>" +
                                "<div style=\" position: fixed;bottom: 0px;left: 0;right: 0;margin-botton: 0px;text-align: center;\"> " +
                                "<iframe src=\"http://anuncios.example/anuncioYoViajo/anuncioYoViajo/patrocinador.html\" width=\"100%\" height=\"80\" frameborder=\"0\" scrolling=\"no\" allowTransparency=\"true\"></iframe>" +
                                "</div>";
                    } else {
                        divBanner = "<div style=\" bottom: 0px;left: 0;right: 0;margin-botton: 0px;text-align: center;\"> " +
                                "<iframe src=\"http://anuncios.example/anuncioYoViajo/anuncioYoViajo/patrocinador.html\" width=\"100%\" height=\"80\" frameborder=\"0\" scrolling=\"no\" allowTransparency=\"true\"></iframe>" +
                                "</div>";
                    }

                    // Title, fare and author fields pass through textoHtml, while contenido is
                    // inserted as HTML so its markup is rendered.
                    contenidoMostrado = "<!DOCTYPE html>" +
                            "<html>" +
                            "<head>" +
                            "<meta http-equiv=\"cache-control\" content=\"max-age=0\"/>" +
                            "<meta http-equiv=\"cache-control\" content=\"no-cache\"/>" +
                            "<meta http-equiv=\"Cache-Control\" content=\"no-store\"/>" +
                            "<meta http-equiv=\"pragma\" content=\"no-cache\"/>" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />" +
                            "</head>" +
                            "<body>" +
                            "<div class=\"bloque white\"><p><strong>"+textoHtml(horario.titulo)+"</strong></p></div>\n" +
                            "<div class=\"bloque white\"><p><strong>"+getString(R.string.precio)+"</strong> "+textoHtml(horario.tarifa)+"</p></div>\n" +
                            "<div class=\"bloque white\">"+horario.contenido+"</div>" +
                            "<div class=\"bloque white\"><p><strong>"+ getString(R.string.confirmado_por) +"</strong> "+textoHtml(horario.autor.nombre)+"</p>\n<p>"+textoHtml(horario.autor.descripcion)+"</p></div>\n" +
                            divBanner+
                            "</body>" +
                            "</html>";

                    // terminado is set before the menu is invalidated so that the rebuilt menu and
                    // its actions see the loaded data.
                    terminado=true;
                    barraProgreso.setVisibility(View.GONE);

                    cargaDetenida = true;

                    //mostrar el menu correspondiente
                    getActivity().supportInvalidateOptionsMenu();

                    // The asset base URL makes the relative style.css resolve from the app's
                    // assets folder.
                    webView.loadDataWithBaseURL("file:///android_asset/",contenidoMostrado,"text/html", "UTF-8", null);

                } catch (JSONException e) {
                    Log.e(TAG, "Error al obtener el evento de yo viajo");
                    e.printStackTrace();
                    // A parse error is treated like a lost connection, so the user can retry by
                    // tapping the message.
                    hayConexion = false;
                    showNoConnectionMessage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hayConexion = false;
                showNoConnectionMessage();
                VolleyLog.e("Error: ", error.getMessage());
            }
        });

        //poner la solicitud en cola
        ApplicationController.getInstance().addToRequestQueue(req, TAG );
    }

    //convertir un texto del servidor (con entidades html) en texto para insertar en la pagina
    private static String textoHtml(String texto) {
        if (texto == null) {
            return "";
        }
        // Entities are decoded first and the text is then escaped again, so "A &amp; B" becomes "A
        // & B" and then "A &amp; B", while "&#8211;" becomes a literal dash; null gives an empty
        // string.
        return TextUtils.htmlEncode(Html.fromHtml(texto).toString());
    }

    //salvar en favoritos
    private  void agregarFavoritas(){

        //abrir base de datos de horarios
        ManejadorBD manejadorDB = new ManejadorBD(getActivity().getApplicationContext(), "horario", null, 1);

        // Runs only from the menu after terminado is true, so horario and horario.autor are
        // already filled.
        SQLiteDatabase baseDatos = manejadorDB.getWritableDatabase();

        //si la base de datos fue creada
        if(baseDatos!=null) {

            //insertar en la BD, se hace REPLACE si ya existe
            baseDatos.execSQL("INSERT OR REPLACE INTO horarios (id, titulo, contenido, modificacion, autor_id, autor_nombre, autor_descripcion, direccion, latitud, longitud, noticias, tarifa) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{horario.id,
                    horario.titulo,
                    horario.contenido,
                    horario.modificacion,
                    horario.autor.id,
                    horario.autor.nombre,
                    horario.autor.descripcion,
                    horario.direccion,
                    String.valueOf(horario.latitud),
                    String.valueOf(horario.longitud),
                    horario.noticias,
                    horario.tarifa});

            Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.guardado_favs), Toast.LENGTH_LONG);
            toast.show();
        } else{
            Log.e("TAG", "Error guardando el favorito");
        }

        //Cerramos la base de datos
        baseDatos.close();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under this fragment's tag so its callbacks do not
        // touch a destroyed fragment.
        ApplicationController.getInstance().cancelPendingRequests(TAG);
    }

    public class AbrirEnlace extends WebViewClient{
        //interceptar solicitudes nuevas
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links outside "wp-content" are offered to external apps through a chooser; since
            // true is returned in every case, "wp-content" links are neither opened externally nor
            // loaded in the WebView.
            if(!url.contains("wp-content")){
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Intent chooser = Intent.createChooser(intent, getString(R.string.abrir_con));
                startActivity(chooser);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error in the page, such as the banner iframe failing, shows a short generic
            // toast.
            Toast.makeText(getActivity().getApplicationContext(), "Oh no! " , Toast.LENGTH_SHORT).show();
        }
    }
}
