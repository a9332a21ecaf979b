package rfh.sa.yoviajo.objetos;

/**
 * Define el objeto Horario, junto con su Autor y Fechas
 */
public class Horario {

    //Propiedades básicas
    public int id;
    public String titulo;
    public String contenido;
    public String modificacion;
    /**
     * The horarios table has no column for this field or for tipo.
     */
    public int idComplementario;

    //Propiedades de Autor
    public Autor autor;

    //Propiedades de Ubicación
    public String direccion;
    /**
     * Doubles here, but the horarios table declares latitud and longitud as TEXT.
     */
    public double latitud, longitud;

    //Propiedades para el manejo del horario
    public String noticias;
    public String tarifa;
    public String tipo;
}
