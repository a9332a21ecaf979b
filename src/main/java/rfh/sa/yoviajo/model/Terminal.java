package rfh.sa.yoviajo.model;

/**
 * A bus terminal found near the user: its GeoFire key (the schedule id) and its name.
 */
public class Terminal {
    public String key;
    public String title;

    public Terminal(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
