package rfh.sa.yoviajo.objetos;

/**
 * Definición de objeto Autor que es necesario para obtener los datos del Autor de un horario
 */
public class Autor {
    /**
     * Every field is a String, including id.
     */
    public String id;
    public String nombre;
    public String descripcion;
    public String imagen;
}
