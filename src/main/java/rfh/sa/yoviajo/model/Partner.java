package rfh.sa.yoviajo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable so it can be passed whole in an Intent. Spot and BusStopMarker are fields, so they
 * must be Serializable too or writing fails.
 */
public class Partner implements Serializable{
    public int id;
    public String title;
    public String description;
    public String logo;
    public String busPhoto;
    public String address;
    public String content = "";
    public String phone;
    public String modified;
    public String services;
    //Para guardar los horarios
    public List<Integer> scheduleList = new ArrayList<>();

    //Booleano para saber si tiene wifi
    public boolean wifi;
    //Booleano para activar el GPS
    public boolean gps;
    //Email para contacto
    public String email;
    //Pagina web
    public String web;
    //Enlace al formulario donde se cargan los documentos para obtener descuentos
    public String formLink;
    //Ubicacion para centrar el mapa en el detalle de horario
    public Spot spotCenter;
    //Zoom level para acercar el mapa
    public int zoomLevel;
    //Lista de los puntos donde va parar el bus
    public ArrayList<BusStopMarker> busStopMarkers= new ArrayList<>();
    public String url;
}
