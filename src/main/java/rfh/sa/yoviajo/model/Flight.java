/*
 * Holds one flight's details as display strings; the constructor takes them in the same order
 * FlightsAdapter shows them.
 */
package rfh.sa.yoviajo.model;

public class Flight {
    public String name;
    public String airline;
    public String origin;
    public String date;
    public String hour;
    public String state;
    public String door;

    public Flight(String name, String airline, String origin, String date, String hour, String state, String door) {
        this.name = name;
        this.airline = airline;
        this.origin = origin;
        this.date = date;
        this.hour = hour;
        this.state = state;
        this.door = door;
    }
}
