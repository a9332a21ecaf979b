/*
 * Shows one schedule fetched as JSON over the network. onCreate reads the id and title from the
 * fragment arguments, builds the request URL and, when the connection check passes, calls
 * obtenerHorario; that method's Volley listener fills the shared Horario, the optional route lists
 * and an HTML string, then loads that HTML into the WebView. The fields terminado,
 * contenidoMostrado and hayConexion carry state between the network callback, view creation and
 * the menu handler, and the retained instance lets a recreated view reuse them without fetching
 * again. Request or JSON failures show a tappable no-connection message that retries the fetch.
 */
package rfh.sa.yoviajo;

import android.annotation.SuppressLint;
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

// clase que se encarga de la impresion del horario seleccionado, esta clase sera la que contenga
// todos los botones de noticia, rutas, etc del horario seleccionado.
@SuppressLint("SetJavaScriptEnabled")
public class FragHorario extends Fragment {
    /**
     * Serves both as the log tag and as the request-queue tag, so onDestroy can cancel exactly the
     * requests queued under it.
     */
    private static final String TAG = "horario";
    private WebView webView;
    /**
     * Built once in onCreate from the schedule id and reused unchanged by every retry in
     * obtenerHorario.
     */
    private String url;
    private Bundle parametros;
    /**
     * Full HTML page built after a successful parse; kept so onCreateView can show it again on a
     * recreated view without a new request.
     */
    private String contenidoMostrado;
    /**
     * False until the first onCreateView; true afterwards means the view is being rebuilt on this
     * retained instance.
     */
    private boolean instanciaSalvada;
    private boolean cargaDetenida;
    private View rootView;
    private ProgressBar barraProgreso;
    /**
     * Becomes true only after the whole response parsed without a JSONException; it gates most
     * menu actions and the HTML reload in onCreateView.
     */
    private boolean terminado;
    private Horario horario;
    /**
     * Footer HTML holding the banner iframe, chosen in onResponse from getEsMayorHoney().
     */
    private String divBanner;
    /**
     * False when the connectivity check in onCreate or a request failed; onCreateView reads it to
     * decide whether to show the no-connection message.
     */
    private boolean hayConexion;

    // se ejecuta cada vez que se crea la instancia del objeto.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        horario = new Horario();
        parametros = getArguments();

        // The fragment must be created with arguments, since getArguments() is used without a null
        // check; getInt yields 0 when "idHorario" is absent.
        horario.id = parametros.getInt("idHorario");
        horario.titulo = parametros.getString("tituloHorario");

        // aqui se arma la url del json del horario
        url = "http://horarios.example/chronos/?json=get_post&post_id="
                + String.valueOf(horario.id)
                + "&include=id,title,content,modified,mapa,author,noticias,complementario,tarifa,tarifa_dolares,rutas&post_type=horarios";

        // With setRetainInstance(true) onCreate runs once per instance, so these flags start false
        // only for a fresh schedule.
        instanciaSalvada = false;
        cargaDetenida = false;
        terminado = false;

        divBanner = "";
        hayConexion = true;

        // The request starts before any view exists; the response listener uses barraProgreso and
        // webView, which onCreateView assigns, and it reads them when the response arrives.
        if(ApplicationController.getInstance().checkInternetConnection()){
            obtenerHorario();
        } else {
            // No request is queued here; onCreateView sees the false flag and shows the tappable
            // message, whose tap later calls obtenerHorario.
            hayConexion = false;
        }
        // desde el inicio se le notifica al actividad que el fragmento tiene botones de opciones
        // que mostrar.
        setHasOptionsMenu(true);
        // Keeps this instance across configuration changes, so onCreate is skipped and
        // onCreateView rebuilds the views from the retained fields.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is replaced on every onCreateView, so showNoConnectionMessage always adds its
        // message to the current view tree.
        rootView = inflater.inflate(R.layout.frag_evento, container, false);
        webView = (WebView) rootView.findViewById(R.id.webEvento);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch any network resources in the page, such as the
        // banner iframe, fresh each time.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // getDimension returns pixels as a float; the cast truncates it, for example 15.75 becomes
        // 15.
        float fontSize = getResources().getDimension(R.dimen.web_text_size);
        webView.getSettings().setDefaultFontSize((int)fontSize);
        // Every link tap inside the page goes through AbrirEnlace instead of navigating the
        // WebView.
        webView.setWebViewClient(new AbrirEnlace());
        barraProgreso = (ProgressBar) rootView.findViewById(R.id.pgbEvento);

        // On a rebuilt view the progress bar is hidden; the saved HTML is reloaded only if parsing
        // finished, otherwise a pending response later loads into the new webView field.
        if (instanciaSalvada) {
            barraProgreso.setVisibility(View.GONE);
            if (terminado) {
                webView.loadDataWithBaseURL(null,
                        contenidoMostrado, "text/html", "UTF-8", null);
            }
        } else {
            // Set only on the first creation, so the next onCreateView is treated as a rebuild.
            instanciaSalvada = true;
        }

        // Also runs on a rebuilt view, so the message is added again to the new rootView while the
        // flag stays false.
        if (!hayConexion) {
            showNoConnectionMessage();
        }

        return rootView;
    }

    /**
     * Adds a centred TextView with an icon above the text to rootView, which this code needs to be
     * a ViewGroup that accepts RelativeLayout parameters. A tap retries only when the connectivity
     * check passes; otherwise nothing happens and the message stays. Each call adds a new
     * TextView.
     */
    private void showNoConnectionMessage() {
        barraProgreso.setVisibility(View.GONE);
        TextView noConexion = new TextView(getActivity());
        // Arguments are left, top, right, bottom, so the error icon sits above the text.
        noConexion.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.ic_error_face, 0, 0);
        noConexion.setText(getString(R.string.no_conexion_fav));
        noConexion.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((ViewGroup) rootView).addView(noConexion, params);
        noConexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the tapped message is removed, the bar shown again and the same URL
                // requested; hayConexion is set first so a later view rebuild does not re-add the
                // message.
                if(ApplicationController.getInstance().checkInternetConnection()) {
                    hayConexion = true;
                    ((ViewGroup) rootView).removeView(v);
                    barraProgreso.setVisibility(View.VISIBLE);
                    obtenerHorario();
                }
            }
        });
    }

    // metodo que se ejecuta cuando en la barra de menu se elege alguno de los botones
    // para verificar cual de todos fue el que se utilizo se utiliza un switch, cada
    // Intent de cada accion en el menu es diferente.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        FragmentManager fm;
        Intent intent;

        // Every branch returns true through the final return, so each item, even an unknown id, is
        // reported as handled by this fragment.
        int id = item.getItemId();
        switch (id) {
            // accion para agregar el horario a favoritos.
            case R.id.action_agregar:
                // Saving needs the parsed Horario, because agregarFavoritas reads its author and
                // other fields.
                if (terminado) {
                    agregarFavoritas();
                } else {
                    Toast toast = Toast.makeText(
                            getActivity().getApplicationContext(),
                            getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;

            // accion para ver el horario en el mapa
            case R.id.action_ver_mapa:

                if(terminado) {
                    // getServicios() must be true before MapActivity is started; otherwise a toast
                    // is shown instead.
                    if (ApplicationController.getInstance().getServicios()) {
                        // cargar el mapa que muestra la informacion del horario
                        intent = new Intent();
                        // Passes the parent name as a string extra alongside the schedule's
                        // coordinates, title and address.
                        intent.putExtra("ParentClassName", "activities.ScheduleWithTabs");
                        intent.putExtra("lat", horario.latitud);
                        intent.putExtra("lng", horario.longitud);
                        intent.putExtra("titulo", horario.titulo);
                        intent.putExtra("direccion", horario.direccion);
                        // Route extras are added only when both lists exist; they are null when
                        // route parsing failed, or when no response that contained "rutas" has
                        // been parsed.
                        if(listaMarcadores != null & listaPuntosLinea != null) {
                            intent.putParcelableArrayListExtra("listaMarcadores", listaMarcadores);
                            intent.putParcelableArrayListExtra("listaPuntos", listaPuntosLinea);
                            Log.e("mapa", "hay una ruta para el mapa");
                        }
                        else{
                            Log.e("mapa", "no hay una ruta para el mapa");
                        }

                        intent.setClass(getActivity(), MapActivity.class);
                        startActivity(intent);

                    } else {
                        Toast toast = Toast.makeText(getActivity(),
                                getString(R.string.no_services), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(),
                            getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
                    toast.show();
                }

                break;

            // accion para ir a la ventana de noticias
            case R.id.action_noticias:

                if(terminado) {
                    fm = getFragmentManager();
                    DialogFrag dialogo = new DialogFrag();
                    // An empty or null news text is replaced by the placeholder and stored back
                    // into horario, so a later favorite save stores that placeholder as the news.
                    if (horario.noticias == null ||
                            horario.noticias.equalsIgnoreCase("")) {
                        horario.noticias = getString(R.string.no_noticias);
                    }
                    Bundle bundleNoticias = new Bundle();
                    bundleNoticias.putString("noticias", horario.noticias);
                    dialogo.setArguments(bundleNoticias);
                    dialogo.show(fm, "tagAlerta");
                } else {
                    Toast toastNoticia = Toast.makeText(getActivity(),
                            getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
                    toastNoticia.show();
                }


                break;

            // accion para ir a reportar a la ventana de reportar.
            case R.id.action_reportar:

                if(terminado) {
                    intent = new Intent();
                    intent.putExtra("ParentClassName", "activities.ScheduleWithTabs");
                    // Replaces the HTML numeric entity for an en dash with a plain hyphen, for
                    // example "A &#8211; B" becomes "A - B".
                    String textoCorregido = horario.titulo.replace("&#8211;","-");
                    intent.putExtra("tituloHorario", textoCorregido);
                    startActivity(intent.setClass(getActivity(), ActividadReporteNoPrincipal.class));
                } else {
                    Toast toastReporte = Toast.makeText(getActivity(),
                            getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
                    toastReporte.show();
                }

                break;

            // Unlike the other actions this does not check terminado, so it sends whatever
            // idComplementario holds at that moment.
            case R.id.action_complementario:
                intent = new Intent();
                intent.putExtra("ParentClassName", "activities.ScheduleWithTabs");
                intent.putExtra("idHorario", horario.idComplementario);
                intent.putExtra("tituloHorario", "complementario");
                startActivity(intent.setClass(getActivity(), ComplementaryActivity.class));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Raw lists holding Spot points for the drawn line and BusStopMarker stops; obtenerHorario
     * replaces them on each response that contains "rutas", and sets both to null when route
     * parsing throws.
     */
    ArrayList listaMarcadores;
    ArrayList listaPuntosLinea;

    // este metodo obtiene los detalles del horario
    public void obtenerHorario() {

        // Reset at the start of each request and set true after a successful parse.
        cargaDetenida = false;

        // With a null body Volley issues a GET, and both listeners run on the main thread, so they
        // may touch views directly.
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // parsear el JSONobject para almacenar los datos del horario
                            JSONObject objetoHorario = response.getJSONObject("post");
                            // The id and title from the arguments are overwritten by the server's
                            // values.
                            horario.id = objetoHorario.getInt("id");
                            horario.titulo = objetoHorario.getString("title");
                            horario.contenido = objetoHorario.getString("content");
                            horario.modificacion = objetoHorario.getString("modified");
                            // Each get* call throws JSONException when its key is missing or has
                            // the wrong type, which sends control to the outer catch and the
                            // no-connection message.
                            horario.idComplementario = objetoHorario.getInt("complementario");

                            // parsear el autor
                            JSONObject autor = objetoHorario.getJSONObject("author");
                            horario.autor = new Autor();
                            horario.autor.id = autor.getString("id");
                            horario.autor.nombre = autor.getString("name");

                            // opt returns null only when the key is absent, so a missing
                            // description becomes an empty string instead of throwing.
                            if (autor.opt("description") != null) {
                               horario.autor.descripcion = autor.getString("description");
                            } else {
                               horario.autor.descripcion = "";
                            }

                            // The "mapa" object is required; without it the whole parse fails
                            // through the outer catch.
                            JSONObject datosMapa = objetoHorario.getJSONObject("mapa");
                            horario.direccion = datosMapa.getString("address");
                            horario.latitud = datosMapa.getDouble("lat");
                            horario.longitud = datosMapa.getDouble("lng");

                            //Obtener la informacion de las rutas si existe
                            if(objetoHorario.isNull("rutas") == false){
                                // Route data is optional: any failure inside sets both lists to
                                // null and logs, and the rest of the schedule still parses and
                                // displays.
                                try {
                                    listaMarcadores = new ArrayList();
                                    listaPuntosLinea = new ArrayList();
                                    JSONObject rutaAutobus = objetoHorario.getJSONObject("rutas");
                                    JSONObject markers = rutaAutobus.getJSONObject("markers");
                                    JSONObject puntosLinea = rutaAutobus.getJSONObject("drawnItems");
                                    // Only the first feature in "drawnItems" is used as the route
                                    // line.
                                    JSONObject objetoPuntosLinea = puntosLinea.getJSONArray("features").getJSONObject(0);
                                    JSONArray coordenadasLinea = objetoPuntosLinea.getJSONObject("geometry").getJSONArray("coordinates");
                                    for(int i = 0; i < coordenadasLinea.length();i++){
                                        JSONArray punto = coordenadasLinea.getJSONArray(i);
                                        // GeoJSON stores positions as [longitude, latitude], so
                                        // the index order is swapped; a point [-84.09, 9.93]
                                        // becomes new Spot(9.93, -84.09).
                                        listaPuntosLinea.add(new Spot(punto.getDouble(1),punto.getDouble(0)));
                                    }
                                    //Iterar los nombres de todos los objetos en el JSONObject markers
                                    Iterator<String> iteradorNombres = markers.keys();
                                    // JSONObject keys have no guaranteed order, so the marker list
                                    // need not follow the order of the server's JSON.
                                    while(iteradorNombres.hasNext()){
                                        //Este objeto marcador
                                        JSONObject marcador = markers.getJSONObject(iteradorNombres.next());
                                        JSONObject propiedadesMarcador = marcador.getJSONObject("properties");
                                        JSONArray coordenadasMarcador = marcador.getJSONObject("geometry").getJSONArray("coordinates");
                                        // Each stop's label comes from "popupContent", and its
                                        // coordinates are swapped the same way as the line points.
                                        listaMarcadores.add(new BusStopMarker(propiedadesMarcador.getString("popupContent"),coordenadasMarcador.getDouble(1),coordenadasMarcador.getDouble(0)));
                                    }
                                } catch(Exception e){
                                    listaPuntosLinea = null;
                                    listaMarcadores = null;
                                    Log.e(TAG, "error obteniendo la ruta");
                                }
                            }

                            // "noticias" is required; the menu handler later turns an empty value
                            // into a placeholder.
                            horario.noticias = objetoHorario.getString("noticias");

                            // para obtener la tarifa, primero se verifica si esta vacia,
                            // si esta vacia se indica que no esta disponible.
                            horario.tarifa = objetoHorario.getString("tarifa");

                            String tarifaConDolares = "";
                            
                            // An empty fare becomes a space plus the not-available text with no
                            // dollar part; otherwise the dollar fare is appended, e.g. "650" and
                            // "1.20" render as "₡650 ó $1.20".
                            if (horario.tarifa.isEmpty()) {
                                horario.tarifa = " "+ getString(R.string.no_disponible);
                            } else {
                                tarifaConDolares = " ó $" + objetoHorario.getString("tarifa_dolares");
                            }

                            // When true the banner is fixed to the bottom of the screen and an
                            // 80px empty div reserves space so the end of the content is not
                            // hidden under it.
                            if(ApplicationController.getInstance().getEsMayorHoney()){
                                divBanner =
                                        "<div style=\" height:80px; \"></div><div style=\" position: fixed;bottom: 0px;left: 0;right: 0;margin-botton: 0px;text-align: center;\"> " +
                                                "<iframe src=\"http://anuncios.example/patrocinador.html\" width=\"100%\" height=\"80\" frameborder=\"0\" " +
                                                "scrolling=\"no\" allowTransparency=\"true\"></iframe>" +
                                        "</div>";
                            } else{
                                // This variant has no fixed position, so the banner flows after
                                // the author block.
                                divBanner =
                                        "<div style=\" bottom: 0px;left: 0;right: 0;margin-botton: 0px;text-align: center;\"> " +
                                                "<iframe src=\"http://anuncios.example/patrocinador.html\" width=\"100%\" height=\"80\" frameborder=\"0\" " +
                                                "scrolling=\"no\" allowTransparency=\"true\"></iframe>" +
                                        "</div>";
                            }

                            // Armar el codigo HTML que a continuacion se va a visualizar
                            contenidoMostrado =
                                    "<!DOCTYPE html>"
                                            + "<html>"
                                            + "<head>"
                                            + "<meta http-equiv=\"cache-control\" content=\"max-age=0\"/>"
                                            + "<meta http-equiv=\"cache-control\" content=\"no-cache\"/>"
                                            + "<meta http-equiv=\"Cache-Control\" content=\"no-store\"/>"
                                            + "<meta http-equiv=\"pragma\" content=\"no-cache\"/>"
                                            + "</head>"
                                            + "<body>" + "<div>"
                                            + "<p><strong>" + horario.titulo + "</strong></p></div>\n"
                                            + "<div><p><strong>" + getString(R.string.precio)  + "</strong> ₡"
                                            + horario.tarifa + tarifaConDolares +"</p></div>\n"
                                            + "<div>" + horario.contenido + "</div>"
                                            + "<div><p><strong>" + getString(R.string.confirmado_por) + "</strong> "
                                            + horario.autor.nombre + "</p>\n"
                                            + "<p>" + horario.autor.descripcion + "</p></div>\n"
                                            + divBanner
                                            + "</body>"
                                            + "</html>";

                            // terminado is set before the menu is invalidated, so the rebuilt menu
                            // and later taps see the finished state; title, content and author
                            // text are inserted into the page as raw HTML.
                            terminado = true;
                            barraProgreso.setVisibility(View.GONE);
                            cargaDetenida = true;
                            getActivity().supportInvalidateOptionsMenu();
                            // A null base URL loads the page from the string itself, not from the
                            // request URL.
                            webView.loadDataWithBaseURL(null,
                                    contenidoMostrado, "text/html", "UTF-8", null);

                        } catch (JSONException e) {
                            // Route errors are caught earlier, so this catch handles missing
                            // required fields and treats them like a lost connection, offering the
                            // same retry.
                            Log.e(TAG, "Error al obtener el evento de yo viajo");
                            e.printStackTrace();
                            hayConexion = false;
                            showNoConnectionMessage();
                        }
                    }
                    // el metodo se ejecuta cuando se dio un error al descargar el json,
                    // se le muestra al usuario el mensaje de falta de conexion.
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or an error status, takes the same path as
                // a parse failure.
                hayConexion = false;
                showNoConnectionMessage();
                VolleyLog.e("Error: ", error.getMessage());

            }
        });

        // con addToRequestQueue(), se envia el contenido de la variable que contiene
        // el json a Volley que es el que se encarga de la descarga.
        ApplicationController.getInstance().addToRequestQueue(req, TAG);

    }

    // si el metodo es llamado significa que va a agregar el horario a favoritos, se utiliza el
    // SQLite para la base de datos local
    private void agregarFavoritas() {
        // Opens the local database named "horario" at version 1 through ManejadorBD.
        ManejadorBD manejadorDB = new ManejadorBD(
                getActivity().getApplicationContext(), "horario", null, 1);

        SQLiteDatabase baseDatos =  manejadorDB.getWritableDatabase();

        if (baseDatos != null) {
            // Bound arguments keep quotes in titles or HTML content from breaking the statement;
            // INSERT OR REPLACE replaces a row that conflicts on a unique constraint instead of
            // failing. Coordinates are stored as strings, and only the colón fare is saved,
            // without the dollar part.
            baseDatos.execSQL("INSERT OR REPLACE INTO horarios "
                    + "(id, titulo, contenido, modificacion, "
                    + "autor_id, autor_nombre, autor_descripcion, direccion, latitud, longitud, "
                    + "noticias, tarifa) " + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{horario.id, horario.titulo, horario.contenido,
                            horario.modificacion, horario.autor.id,
                            horario.autor.nombre, horario.autor.descripcion,
                            horario.direccion,
                            String.valueOf(horario.latitud), String.valueOf(horario.longitud),
                            horario.noticias, horario.tarifa});

            // Confirms the save with a long toast, shown only when a writable database was
            // obtained.
            Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.guardado_favs), Toast.LENGTH_LONG);
            toast.show();
        } else {
            Log.e("TAG", "Error guardando el favorito");
        }
        baseDatos.close();
    }

    // Anular las peticiones que estan pendientes
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this fragment's pending requests by tag, so their listeners do not run after the
        // fragment is destroyed.
        ApplicationController.getInstance().cancelPendingRequests(TAG);
    }

    // abre con otra aplicacion los enlaces que no son de wordpress.
    public class AbrirEnlace extends WebViewClient {
        /**
         * Always returns true, so the WebView never navigates by itself: URLs containing
         * "wp-content" are ignored, and every other URL is offered to external apps through a
         * chooser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.contains("wp-content")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Intent chooser = Intent.createChooser(intent, getString(R.string.abrir_con));
                startActivity(chooser);

            }
            return true;
        }

        // si no se pudo cargar la web se muestra un mensaje
        @Override
        public void onReceivedError(WebView ventana, int CodigoError,
                                    String descripcion, String urlHistorial) {
            // Any load error reported here only shows a short generic toast; there is no retry or
            // fallback page.
            Toast.makeText(getActivity().getApplicationContext(), "Oh no! ",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
