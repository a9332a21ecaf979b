/*
 * Plain holder for one flight row, with public fields read directly by the adapter.
 */
package rfh.sa.yoviajo.objetos;

/**
 * Definición de objeto Vuelo
 */
public class Vuelo {
    /**
     * Filled from the "Vuelo" key; procedencia gets "Destino" in departures.
     */
    public String nombre;
    public String aerolinea;
    public String procedencia;
    public String fecha;
    public String hora;
    public String estado;
    public String puerta;

    /**
     * Leaves every field null.
     */
    public Vuelo (){};
    public Vuelo(String nombre, String aerolinea, String procedencia, String fecha, String hora, String estado, String puerta) {
        this.nombre = nombre;
        this.aerolinea = aerolinea;
        this.procedencia = procedencia;
        this.fecha = fecha;
        this.hora = hora;
        this.estado = estado;
        this.puerta = puerta;
    }
}
