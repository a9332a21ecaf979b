/*
 * Adds a name to a Spot and carries it through a Parcel: the parent writes and reads the two
 * coordinates first, then the name follows.
 */
package rfh.sa.yoviajo.model;

import android.os.Parcel;

/**
 * A named bus stop on the map.
 */
public class BusStopMarker extends Spot {
    public String name;

    public BusStopMarker() {
    }

    public BusStopMarker(String name, double latitude, double longitude) {
        super(latitude, longitude);
        this.name = name;
    }

    private BusStopMarker(Parcel in) {
        super(in);
        // Must come after super(in) so that the reads match the write order in writeToParcel:
        // latitude, longitude, then name.
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    /**
     * Its own CREATOR means that unparcelling yields a BusStopMarker, not the plain Spot that the
     * inherited field would build.
     */
    public static final Creator<BusStopMarker> CREATOR = new Creator<BusStopMarker>() {
        @Override
        public BusStopMarker createFromParcel(Parcel in) {
            return new BusStopMarker(in);
        }

        @Override
        public BusStopMarker[] newArray(int size) {
            return new BusStopMarker[size];
        }
    };
}
