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

/* clase que despliega el horario (complemtario) que se escoge en una de las
* lista de horarios de complementario
* Clase que despliega un complementario dentro de un web view, mostrando el contenido html del widget
 * @see rfh.sa.yoviajo.activities.ScheduleWithTabs
 * */
@SuppressLint("SetJavaScriptEnabled")
public class FragHorarioNoPrincipal extends Fragment {

    //elementos de la clase
    private WebView webView;
    private ProgressBar barraProgreso;
    private String url, contenidoMostrado;
    private boolean cargaDetenida, terminado, hayConexion, instanciaSalvada;
    private Bundle parametros;
    private Horario horario;
    private View rootView;
    private String divBanner;

    //etiquetas de la clase
    private final static String TAG = "horario";

    ArrayList listaMarcadores, listaPuntosLinea;

    /* método llamado al cear la clase */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //creando el horario y los bundles
        horario = new Horario();
        parametros = getArguments();

        //obteniendo parametros
        horario.id = parametros.getInt("idHorario");
        horario.titulo = parametros.getString("tituloHorario");

        //construyendo la url
        url = "http://horarios.example/chronos/?json=get_post&post_id=" + String.valueOf(horario.id)
                + "&include=id,title,content,modified,mapa,author,noticias,complementario,tarifa,tarifa_dolares,rutas&post_type=horarios";

        instanciaSalvada = false;
        cargaDetenida = false;
        terminado = false;
        divBanner = "";
        hayConexion = true;

        //obteniendo el horario
        if (ApplicationController.getInstance().checkInternetConnection()) {
            obtenerHorario();    //descargando el evento en segundo plano
        } else {
            hayConexion = false;
        }

        //con opciones de menú
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }


    /* método llamado al crearse la interfaz visual */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflando la interfaz visual
        rootView = inflater.inflate(R.layout.frag_evento, container, false);

        //enlazando los elementos visuales
        webView = (WebView) rootView.findViewById(R.id.webEvento);

        //webview
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        float fontSize = getResources().getDimension(R.dimen.web_text_size);
        webView.getSettings().setDefaultFontSize((int) fontSize);
        webView.setWebViewClient(new AbrirEnlace());

        //enlanzando el resto de elemenos visuales
        barraProgreso = (ProgressBar) rootView.findViewById(R.id.pgbEvento);

        //si la actividad se ha salvado con la rotacion de pantalla del dispositivo
        if (instanciaSalvada) {
            barraProgreso.setVisibility(View.GONE);
            if (terminado) {
                //rellenando el webview
                webView.loadDataWithBaseURL(null, contenidoMostrado, "text/html", "UTF-8", null);
            }
        } else {
            instanciaSalvada = true;
        }


        if (!hayConexion) {
            showNoConnectionMessage();
        }


        return rootView;
    }


    private void showNoConnectionMessage() {
        barraProgreso.setVisibility(View.GONE);
        //el boton del error dentro del layout
        TextView noConexion = new TextView(getActivity());
        noConexion.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error_face, 0, 0);
        noConexion.setText(getString(R.string.no_conexion_fav));
        noConexion.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((ViewGroup) rootView).addView(noConexion, params);
        //evento del boton para intentar reconectar
        noConexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApplicationController.getInstance().checkInternetConnection()) {
                    //hay que recargar la url
                    hayConexion = true;
                    //si hay conexion, quitando errores (pantalla y bandera) y mostrando progreso
                    ((ViewGroup) rootView).removeView(v);
                    barraProgreso.setVisibility(View.VISIBLE);
                    //obteniendo el horario
                    obtenerHorario();
                }
            }
        });
    }

    /* método llamado al seleccionar un elemento del menú */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //manejando el tipo de opción de menú
        int id = item.getItemId();
        switch (id) {
            //agrega el complementario como favorito
            case R.id.action_agregar:
                if (terminado) {
                    //guardando el evento como favorito
                    agregarFavoritas();
                } else {
                    //no se pueden guardar como favorito
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;

            //muestra la ubicacion de la parada en el mapa
            case R.id.action_ver_mapa:
                //ubicando solo si está disponible todavía localización
                if (terminado) {
                    if (ApplicationController.getInstance().getServicios()) {
                        //generando las opciones del mapa
                        Intent intentoMapa = new Intent();
                        intentoMapa.putExtra("ParentClassName", "activities.ScheduleWithTabs");
                        intentoMapa.putExtra("lat", horario.latitud);
                        intentoMapa.putExtra("lng", horario.longitud);
                        intentoMapa.putExtra("titulo", horario.titulo);
                        intentoMapa.putExtra("direccion", horario.direccion);

                        //agregando la ruta si la hay
                        if ((listaMarcadores != null) & (listaPuntosLinea != null)) {
                            intentoMapa.putParcelableArrayListExtra("listaMarcadores", listaMarcadores);
                            intentoMapa.putParcelableArrayListExtra("listaPuntos", listaPuntosLinea);
                            Log.e("mapa", "hay una ruta para el mapa");
                        } else {
                            Log.e("mapa", "no hay una ruta para el mapa");
                        }

                        //cargando una nueva actividad
                        startActivity(intentoMapa.setClass(getActivity(), MapActivity.class));
                    } else {
                        //no hay servicios disponibles
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.no_services), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    //no se puede ubicar
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;

            //se despliega una ventana con las noticias de la línea (si las hay)
            case R.id.action_noticias:
                if (terminado) {
                    //creando la ventana de diálogo y su manager
                    FragmentManager fragmentManager = getFragmentManager();
                    DialogFrag dialogo = new DialogFrag();
                    //agregando la noticia (si le corresponde he indicar que no hay)
                    if ((horario.noticias == null) || horario.noticias.equalsIgnoreCase("")) {
                        horario.noticias = getString(R.string.no_noticias);
                    }
                    //almacenando las noticias en el bundle de la clase
                    Bundle bundleNoticias = new Bundle();
                    bundleNoticias.putString("noticias", horario.noticias);
                    dialogo.setArguments(bundleNoticias);
                    //desplegando el dialogo
                    dialogo.show(fragmentManager, "tagAlerta");
                } else {
                    //la noticia todavia no esta disponible
                    Toast toastNoticia = Toast.makeText(getActivity(), getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
                    toastNoticia.show();
                }
                break;

            //reporta una emergencia o un horario distinto al mostrado
            case R.id.action_reportar:
                if (terminado) {
                    //generando las opciones para cargar la actividad de reporte
                    Intent intentReporte = new Intent();
                    intentReporte.putExtra("ParentClassName", "activities.ScheduleWithTabs");
                    intentReporte.putExtra("tituloHorario", horario.titulo.replace("&#8211;", "-"));

                    startActivity(intentReporte.setClass(getActivity(), ActividadReporteNoPrincipal.class));
                } else {
                    //no se puede ubicar todavía el horario
                    Toast toastReporte = Toast.makeText(getActivity(), getString(R.string.debes_esperar), Toast.LENGTH_SHORT);
                    toastReporte.show();
                }
                break;


            //muestra el horario complementario (si lo hay)
            case R.id.action_complementario:
                //generando las opciones para cargar la actividad con el id del complementario en lugar del actual
                Intent intentComplementario = new Intent();
                intentComplementario.putExtra("ParentClassName", "activities.ScheduleWithTabs");
                intentComplementario.putExtra("idHorario", horario.idComplementario);
                intentComplementario.putExtra("tituloHorario", "complementario");

                //cargando una nueva actividad con el horario complementario
                startActivity(intentComplementario.setClass(getActivity(), ComplementaryActivity.class));



            //no se hace nada si la opci'on no esta incluida
            default:
                break;

        }
        return true;
    }


    /* función que descarga el evento en un formato válido desde "yo viajo" */
    public void obtenerHorario() {

        cargaDetenida = false;

        //generando la petición
        JsonObjectRequest req = new JsonObjectRequest(url, null,

                //si la petición se obtuvo correctamente
                new Response.Listener<JSONObject>() {
                    //esta función debe construir el horario con esos datos
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject objetoHorario = response.getJSONObject("post");

                            //obteniendo los datos individualmente
                            horario.id = objetoHorario.getInt("id");
                            horario.titulo = objetoHorario.getString("title");
                            horario.contenido = objetoHorario.getString("content");
                            horario.modificacion = objetoHorario.getString("modified");
                            horario.idComplementario = objetoHorario.getInt("complementario");

                            //obteniendo el autor del evento
                            JSONObject autor = objetoHorario.getJSONObject("author");
                            //almacenando la información del autor
                            horario.autor = new Autor();
                            //almacenando la información del autor
                            horario.autor.id = autor.getString("id");
                            horario.autor.nombre = autor.getString("name");
                            if (autor.opt("description") != null) {
                                horario.autor.descripcion = autor.getString("description");
                            } else {
                                horario.autor.descripcion = "";
                            }

                            //obteniendo la información del mapa
                            JSONObject datosMapa = objetoHorario.getJSONObject("mapa");

                            //agregando al modelo la información del sitio
                            horario.direccion = datosMapa.getString("address");
                            horario.latitud = datosMapa.getDouble("lat");
                            horario.longitud = datosMapa.getDouble("lng");

                            //obteniendo la ruta en el mapa (si la trae)
                            if (!objetoHorario.isNull("rutas")) {
                                try {

                                    listaMarcadores = new ArrayList();
                                    listaPuntosLinea = new ArrayList();
                                    //obteniendo los datos de la ruta del autobus en el mapa
                                    JSONObject rutaAutobus = objetoHorario.getJSONObject("rutas");
                                    JSONObject markers = rutaAutobus.getJSONObject("markers");

                                    //obteniendo la linea de ruta
                                    JSONObject puntosLinea = rutaAutobus.getJSONObject("drawnItems");
                                    JSONArray coordenadasLinea = puntosLinea.getJSONArray("features").getJSONObject(0).getJSONObject("geometry").getJSONArray("coordinates");
                                    for (int i = 0; i < coordenadasLinea.length(); i++) {
                                        JSONArray punto = coordenadasLinea.getJSONArray(i);                              //obteniendo la coordenada
                                        listaPuntosLinea.add(new Spot(punto.getDouble(1), punto.getDouble(0)));   //agregando
                                    }

                                    //obteniendo las propiedades que son pares (nombre y marcador)
                                    Iterator<String> iteradorNombres = markers.keys();
                                    while (iteradorNombres.hasNext()) {
                                        //obteniendo los datos del marcador
                                        JSONObject marcador = markers.getJSONObject(iteradorNombres.next());
                                        //obteniendo el nombre del marcador
                                        JSONObject propiedadesMarcador = marcador.getJSONObject("properties");
                                        //obteniendo la posición del marcador
                                        JSONArray coordenadasMarcador = marcador.getJSONObject("geometry").getJSONArray("coordinates");

                                        //agregando el cuadro con todos los datos
                                        listaMarcadores.add(
                                                new BusStopMarker(
                                                        propiedadesMarcador.getString("popupContent"), //nombre
                                                        coordenadasMarcador.getDouble(1),                //lat
                                                        coordenadasMarcador.getDouble(0)));              //lng
                                    }

                                } catch (Exception e) {
                                    //la ruta es corta o mal formada
                                    listaPuntosLinea = null;
                                    listaMarcadores = null;
                                    Log.e("horario", "error obteniendo la ruta");
                                }
                            }

                            //agregando las noticias sobre la linea (si las hay)
                            horario.noticias = objetoHorario.getString("noticias");

                            //agregando las tarifas
                            horario.tarifa = objetoHorario.getString("tarifa");
                            String tarifaConDolares = "";
                            //sin precio
                            if (horario.tarifa.isEmpty()) {
                                horario.tarifa = " " + getString(R.string.no_disponible);
                            } else {
                                tarifaConDolares = ", $" + objetoHorario.getString("tarifa_dolares");
                            }


                            //configurando el div final con el banner deacuerdo al tipo de usuario y version de android
                            if (ApplicationController.getInstance().getEsMayorHoney()) {
                                divBanner =   "<div style=\" height:80px; \"></div>" +
                                        "<div style=\" position: fixed;bottom: 0px;left: 0;right: 0;margin-botton: 0px;text-align: center;\">" +
                                        " <iframe src=\"http://anuncios.example/anuncioYoViajo/anuncioYoViajo/patrocinador.html\" width=\"100%\" height=\"80\" frameborder=\"0\" scrolling=\"no\" allowTransparency=\"true\"></iframe>" +
                                        "</div>";
                            } else {
                                divBanner =   "<div style=\" bottom: 0px;left: 0;right: 0;margin-botton: 0px;text-align: center;\">" +
                                        " <iframe src=\"http://anuncios.example/anuncioYoViajo/anuncioYoViajo/patrocinador.html\" width=\"100%\" height=\"80\" frameborder=\"0\" scrolling=\"no\" allowTransparency=\"true\"></iframe>" +
                                        "</div>";
                            }


                            //generando el contenido del webview
                            contenidoMostrado =
                                    "<!DOCTYPE html>" +
                                            "<html>" +
                                            "<head>" +
                                            "<meta http-equiv=\"cache-control\" content=\"max-age=0\"/>" +
                                            "<meta http-equiv=\"cache-control\" content=\"no-cache\"/>" +
                                            "<meta http-equiv=\"Cache-Control\" content=\"no-store\"/>" +
                                            "<meta http-equiv=\"pragma\" content=\"no-cache\"/>" +
                                            "</head>" +
                                            "<body>" +
                                            "<div>" +
                                            "<p>" +
                                            "<strong>" + horario.titulo + "</strong>" +
                                            "</p>" +
                                            "</div>\n" +
                                            "<div>" +
                                            "<p>" +
                                            "<strong>" + getString(R.string.precio) + "</strong>" + " " + horario.tarifa + tarifaConDolares +
                                            "</p>" +
                                            "</div>\n" +
                                            "<div>" +
                                            horario.contenido +
                                            "</div>" +
                                            "<div>" +
                                            "<p>" +
                                            "<strong>" + getString(R.string.confirmado_por) + "</strong>" + " " + horario.autor.nombre +
                                            "</p>\n" +
                                            "<p>" +
                                            horario.autor.descripcion +
                                            "</p>" +
                                            "</div>\n" + divBanner +
                                            "</body>" +
                                            "</html>";


                            //actualizando en el hilo principal
                            //llenando todos lo campos de informacion
                            terminado = true;

                            //desactivando la barra de progreso
                            barraProgreso.setVisibility(View.GONE);

                            //limpiando banderas y hay conexion
                            cargaDetenida = true;

                            //recordando el menú para que se actualice
                            getActivity().supportInvalidateOptionsMenu();

                            //rellenando el webview
                            webView.loadDataWithBaseURL(null, contenidoMostrado, "text/html", "UTF-8", null);

                        } catch (JSONException e) {
                            Log.e("horario", "Error al obtener el evento de yo viajo");
                            e.printStackTrace();
                            hayConexion = false;
                            showNoConnectionMessage();
                        }

                    }

                },
                //si hay algun error en al obtener el evento
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //desplegando errores de conexion
                        hayConexion = false;
                        showNoConnectionMessage();
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });

        //agregando la petición a la cola
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
    }


    /* función que agregra el horario a favoritos, para ello debe almacenarlo en la base de datos local */
    private void agregarFavoritas() {
        //abrir la base
        ManejadorBD manejadorDB = new ManejadorBD(getActivity().getApplicationContext(), "horario", null, 1);
        SQLiteDatabase baseDatos = manejadorDB.getWritableDatabase();

        //insertando el evento en la base de datos
        if (baseDatos != null) {

            //insertando el evento en la bd (con parámetros enlazados)
            baseDatos.execSQL("INSERT OR REPLACE INTO horarios (id, titulo, contenido, modificacion, autor_id, autor_nombre, autor_descripcion, direccion, latitud, longitud, noticias, tarifa) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{
                            horario.id,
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
                            horario.tarifa
                    });


            //informar al usuario de que se guardo el favorito correctamente
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.guardado_favs), Toast.LENGTH_LONG);
            toast.show();
        } else {
            Log.e("TAG", "Error guardando el favorito");
        }

        //cerrando la base de datos
        baseDatos.close();
    }

    //antes de destruir la clase
    @Override
    public void onDestroy() {
        super.onDestroy();
        //cancelando las llamadas al volley de la app
        ApplicationController.getInstance().cancelPendingRequests(TAG);
    }


    //clase para que el web view del mensaje despliegue sin señalar cada vez un navegador
    public class AbrirEnlace extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            //siempre y cuando no sea una url de contenido del sitio (wp-content)
            if (!url.contains("wp-content")){
                //se genera una url para mostrarla como nueva actividad
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                //el enlace debe abrirse en un explorador separado
                Intent chooser = Intent.createChooser(intent, getString(R.string.abrir_con));
                startActivity(chooser);
            }

            return true;
        }
        //com esto se puede desplegar una bandera con error
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getActivity().getApplicationContext(), "Oh no! " , Toast.LENGTH_SHORT).show();
        }
    }
}
