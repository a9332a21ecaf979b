/*
 * Pairs an integer id with a title; ListSorter orders these by id.
 */
package rfh.sa.yoviajo.model;

public class ListElement {
    public int id;
    public String title;

    public ListElement(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
