package rfh.sa.yoviajo;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import rfh.sa.yoviajo.activities.FavoriteActivity;
import rfh.sa.yoviajo.utilities.ApplicationController;

@SuppressLint("SetJavaScriptEnabled")
public class FragFavorito extends Fragment {

    private static final String TAG = "frag_favorita";
    private String contenidoMostrado;
    private View rootView;
    private WebView webView;
    private WebSettings preferenciasWebview;
    private boolean instanciaSalvada;
    private boolean horarioExiste;
    private Bundle parametros;
    private Cursor resultBD;
    private Horario horario;
    private boolean necesitaJS;
    private MenuItem menuItem;

    public FragFavorito(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Indica si el contenido ya fue cargado en una creacion anterior de la vista
        instanciaSalvada = false;
        //El JS solo se habilita si hay un anuncio que cargar
        necesitaJS = false;
        horarioExiste = true;
        horario = new Horario();

        //Obtenemos lo parametros que pasaron
        parametros = getArguments();
        horario.id = parametros.getInt("idHorario");
        contenidoMostrado = "";

        //Mantener la instancia para evitar cambios de orientacion
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_favorito, container, false);

        webView = (WebView) rootView.findViewById(R.id.webFavorito);
        preferenciasWebview = webView.getSettings();
        //Preferencias del Web View
        preferenciasWebview.setDefaultTextEncodingName("utf-8");

        //Ajustar el tamaño de fuente segun la cantidad de pixeles deseados
        float fontSize = getResources().getDimension(R.dimen.web_text_size);
        webView.getSettings().setDefaultFontSize((int)fontSize);

        if(instanciaSalvada){
            //Llenar el Webview
            llenarWebview();
        }else{
            obtenerFavorita();
            instanciaSalvada = true;
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_fav, menu);
        menuItem = menu.findItem(R.id.action_delete_fav);
        if(!horarioExiste) {
            menuItem.setIcon(R.drawable.ic_favoritas);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Aqui estan los eventos
        switch(item.getItemId()){
            case R.id.action_actualizar_fav:{
                if(horarioExiste) {
                    String url = "http://horarios.example/chronos/?json=get_post&post_id=" + horario.id
                            + "&include=id,title,content,modified,mapa,author,noticias,complementario,tarifa&post_type=horarios";
                    //Si hay conexion obtener lo del Json
                    if (ApplicationController.getInstance().checkInternetConnection()) {
                        actualizarFavorita(url);
                    } else {
                        //Notificar
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.no_conexion), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }else{
                    //Notificar al usuario que no existe
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.no_actualizar), Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            }
            case R.id.action_delete_fav:{
                if(horarioExiste) {
                    int idBorrado = horario.id;
                    ManejadorBD manejadorDB = new ManejadorBD(getActivity(), "horario", null, 1);
                    SQLiteDatabase baseDatos = manejadorDB.getReadableDatabase();
                    if(baseDatos != null){
                        try{
                            baseDatos.execSQL("DELETE FROM horarios WHERE ID=" + idBorrado);
                            baseDatos.close();
                            horarioExiste = false;

                            //Si fue exitoso notificar con un Toast
                            Toast toast = Toast.makeText(getActivity(), getString(R.string.fav_eliminado), Toast.LENGTH_LONG);
                            toast.show();
                            //Cambiar la imagen del boton
                            menuItem.setIcon(R.drawable.ic_favoritas);

                        }catch (Exception e){
                            //Notificar al log
                            Log.e(TAG, "No se ha podido eliminar el favorito");
                        }finally {
                            baseDatos.close();
                        }
                    }
                }else{
                    insertarFavorita();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //Obtener el horario que esta en la base de datos local
    public void obtenerFavorita(){
        //Buscamos el horario correspondiente a la BD local
        ManejadorBD manejadorDB = new ManejadorBD(getActivity(), "horario", null, 1);
        SQLiteDatabase baseDatos = manejadorDB.getReadableDatabase();
        resultBD = baseDatos.rawQuery("SELECT id, titulo, contenido, modificacion, autor_id, autor_nombre, " +
                "autor_descripcion, direccion, latitud, longitud, noticias, tarifa FROM horarios WHERE id=" +
                horario.id, null);

        try{
            if(resultBD.moveToFirst()){
                horario.titulo = resultBD.getString(1);
                horario.contenido = resultBD.getString(2);
                horario.modificacion = resultBD.getString(3);
                horario.autor = new Autor();
                horario.autor.id = resultBD.getString(4);
                horario.autor.nombre = resultBD.getString(5);
                horario.autor.descripcion = resultBD.getString(6);
                horario.direccion = resultBD.getString(7);
                horario.latitud = resultBD.getDouble(8);
                horario.longitud = resultBD.getDouble(9);
                horario.noticias = resultBD.getString(10);
                horario.tarifa = resultBD.getString(11);
            }
            baseDatos.close();

            String anuncio = "";
            //Determinar si hay internet
            if(ApplicationController.getInstance().checkInternetConnection()){
                //El ancho de la pantalla lo carga de manera diferente si es mayor a honeycomb
                if(ApplicationController.getInstance().getEsMayorHoney()){
                    anuncio = "<div style=\" height:80px; \"></div>" +
                            "<div style=\" position: fixed;bottom: 0px;left: 0;right: 0;margin-botton: 0px;text-align: center;\"> " +
                            "<iframe src=\"http://anuncios.example/anuncioYoViajo/anuncioYoViajo/patrocinador.html\" " +
                            "width=\"100%\" height=\"80\" frameborder=\"0\" scrolling=\"no\" allowTransparency=\"true\"></iframe></div>";
                }else{
                    anuncio = "<div style=\" bottom: 0px;left: 0;right: 0;margin-botton: 0px;text-align: center;\"> " +
                            "<iframe src=\"http://anuncios.example/anuncioYoViajo/anuncioYoViajo/patrocinador.html\" " +
                            "width=\"100%\" height=\"80\" frameborder=\"0\" scrolling=\"no\" allowTransparency=\"true\"></iframe></div>";
                }
                //Hay necesidad de habilitar el JS para cargar el anuncio
                necesitaJS = true;

            }

            contenidoMostrado = "<!DOCTYPE html><html><head>" +
                    "</head><body><div><p><strong>" + horario.titulo + "</strong></p></div>\n" +
                    "<div><p><strong>" + getString(R.string.precio) + "</strong> " + horario.tarifa + "</p></div>\n" +
                    "<div>" + horario.contenido + "</div>" +
                    "<div><p><strong>" + getString(R.string.confirmado_por) + "</strong> " + horario.autor.nombre + "</p>\n" +
                    "<p>" + horario.autor.descripcion + "</p></div>\n" + anuncio + "</body></html>";
        }catch (Exception e){
            //Log del error
            Log.e(TAG, "Error al obtener la favorita de la base de datos");
        }
        llenarWebview();
    }

    //Llenar el contenido del Webview con el contenido previamente cargado
    public void llenarWebview() {

        //Puede ser necesario usar Javascript por el banner de Anuncios
        if(necesitaJS){
            preferenciasWebview.setJavaScriptEnabled(true);
        }
        webView.loadDataWithBaseURL(null, contenidoMostrado, "text/html", "UTF-8", null);
    }

    //Hacer el JsonObjectRequest
    public void actualizarFavorita(String urlConsulta){

        //Notificar a la actividad que muestre el menu de Progress Dialog
        ((FavoriteActivity) getActivity()).setVisibilityOfProgressBar(true);

        JsonObjectRequest req = new JsonObjectRequest(urlConsulta, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Horario nuevoHorario = new Horario();
                            //Obtiene el objeto de la respuesta
                            JSONObject objetoHorario = response.getJSONObject("post");
                            //Llena la estructura de datos
                            nuevoHorario.id = objetoHorario.getInt("id");
                            nuevoHorario.titulo = objetoHorario.getString("title");
                            nuevoHorario.contenido = objetoHorario.getString("content");
                            nuevoHorario.modificacion = objetoHorario.getString("modified");
                            nuevoHorario.idComplementario = objetoHorario.getInt("complementario");

                            JSONObject autor = objetoHorario.getJSONObject("author");
                            nuevoHorario.autor = new Autor();
                            nuevoHorario.autor.id = autor.getString("id");
                            nuevoHorario.autor.nombre = autor.getString("name");
                            if(autor.opt("description") != null){
                                nuevoHorario.autor.descripcion = autor.getString("description");
                            }else{
                                nuevoHorario.autor.descripcion = "";
                            }

                            JSONObject datosMapa = objetoHorario.getJSONObject("mapa");
                            nuevoHorario.direccion = datosMapa.getString("address");
                            nuevoHorario.latitud = datosMapa.getDouble("lat");
                            nuevoHorario.longitud = datosMapa.getDouble("lng");

                            nuevoHorario.noticias = objetoHorario.getString("noticias");
                            nuevoHorario.tarifa = objetoHorario.getString("tarifa");
                            //Si la tarifa es vacia, cargar en su lugar no disponible
                            if(nuevoHorario.tarifa.isEmpty()){
                                nuevoHorario.tarifa = " " + getString(R.string.no_disponible);
                            }

                            String anuncio = "";
                            //Determinar si hay internet
                            if(ApplicationController.getInstance().checkInternetConnection()){
                                //El ancho de la pantalla lo carga de manera diferente si es mayor a honeycomb
                                if(ApplicationController.getInstance().getEsMayorHoney()){
                                    anuncio = "<div style=\" height:80px; \"></div>" +
                                            "<div style=\" position: fixed;bottom: 0px;left: 0;right: 0;margin-botton: 0px;text-align: center;\"> " +
                                            "<iframe src=\"http://anuncios.example/anuncioYoViajo/anuncioYoViajo/patrocinador.html\" " +
                                            "width=\"100%\" height=\"80\" frameborder=\"0\" scrolling=\"no\" allowTransparency=\"true\"></iframe></div>";
                                }else{
                                    anuncio = "<div style=\" bottom: 0px;left: 0;right: 0;margin-botton: 0px;text-align: center;\"> " +
                                            "<iframe src=\"http://anuncios.example/anuncioYoViajo/anuncioYoViajo/patrocinador.html\" " +
                                            "width=\"100%\" height=\"80\" frameborder=\"0\" scrolling=\"no\" allowTransparency=\"true\"></iframe></div>";
                                }
                                //Hay necesidad de habilitar el JS para cargar el anuncio
                                necesitaJS = true;

                            }

                            contenidoMostrado = "<!DOCTYPE html><html><head>" +
                                    "</head><body><div><p><strong>" + nuevoHorario.titulo + "</strong></p></div>\n" +
                                    "<div><p><strong>" + getString(R.string.precio) + "</strong> " + nuevoHorario.tarifa + "</p></div>\n" +
                                    "<div>" + nuevoHorario.contenido + "</div>" +
                                    "<div><p><strong>" + getString(R.string.confirmado_por) + "</strong> " + nuevoHorario.autor.nombre + "</p>\n" +
                                    "<p>" + nuevoHorario.autor.descripcion + "</p></div>\n" + anuncio + "</body></html>";

                            //Finalmente cargamos al objeto para usarlo las opciones
                            horario = nuevoHorario;

                            //Llamar a la actividad para que actualice el estado de progreso
                            ((FavoriteActivity) getActivity()).setVisibilityOfProgressBar(false);
                            //Llenar el Webview
                            llenarWebview();
                            //Guardar el cambio en la base de datos local
                            insertarFavorita();
                            //Notificar al usuario que el horario fue actualizado
                            Toast toast = Toast.makeText(getActivity(), getString(R.string.fav_actualizado), Toast.LENGTH_LONG);
                            toast.show();

                        } catch (JSONException e) {
                            // Log error
                            Log.e(TAG, "Error al obtener el evento de yo viajo");
                            e.printStackTrace();
                        } finally {
                            //Finalizar el Progress Dialog que llama a la actividad
                            ((FavoriteActivity) getActivity()).setVisibilityOfProgressBar(false);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                ((FavoriteActivity) getActivity()).setVisibilityOfProgressBar(false);
                Toast.makeText(getActivity(), getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();

            }
        });

        // Adding request to request queue
        ApplicationController.getInstance().addToRequestQueue(req, "frag_favorita");
    }

    //Metodo que guarda o actualiza el horario en la base de datos local
    private void insertarFavorita(){
        ManejadorBD manejadorDB = new ManejadorBD(getActivity(), "horario", null, 1);
        SQLiteDatabase baseDatos = manejadorDB.getReadableDatabase();
        if(baseDatos != null){
            try{
                //Los valores se enlazan como parametros para que las comillas del contenido no rompan la consulta
                baseDatos.execSQL("INSERT OR REPLACE INTO horarios " +
                        "(id, titulo, contenido, modificacion, autor_id, autor_nombre, autor_descripcion, direccion, latitud, longitud, noticias, tarifa) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{horario.id, horario.titulo, horario.contenido, horario.modificacion,
                        horario.autor.id, horario.autor.nombre, horario.autor.descripcion,
                        horario.direccion, horario.latitud,
                        horario.longitud, horario.noticias, horario.tarifa});

                horarioExiste = true;
                menuItem.setIcon(R.drawable.action_eliminar_fav);
                //Una vez que fue guardado en la base de datos le indica al usuario el resultado
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.guardado_favs), Toast.LENGTH_LONG);
                toast.show();


            }catch (Exception e){
                //Notificar al log
                Log.e(TAG, "Error agregando la favorita");
            }finally {
                baseDatos.close();
            }
        }
    }

}
