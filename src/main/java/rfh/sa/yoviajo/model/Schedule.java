/*
 * Plain data holder for a schedule entry. Title defaults to empty, numbers to zero, and other
 * references to null.
 */
package rfh.sa.yoviajo.model;

public class Schedule {
    public int id;
    public String title = "";
    public String content;
    public Author author;
    public String type;
    public String address;
    public int complementaryId;
    public String news;
    public String url;
    public double latitude;
    public double longitude;

    public String modification;
    public String rate;
}
