package rfh.sa.yoviajo.objetos;

/**
 * Clase que contiene los datos de un elemento de lista: identificador y título
 */
public class ElementoLista {
    /**
     * The identifier and title of one list entry. Both are public and mutable.
     */
    public int id;
    public String titulo;
    public ElementoLista(int id, String titulo){
        this.id = id;
        this.titulo = titulo;
    }
}
