/*
 * Holds an author's id, name, description and picture as strings.
 */
package rfh.sa.yoviajo.model;

public class Author {
    public String description;
    public String id;
    public String name;
    public String picture;
}
