/*
 * A latitude and longitude pair that can travel by Java serialization or through a Parcel; the
 * parcel holds just the two doubles, latitude first.
 */
package rfh.sa.yoviajo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A point on the map. Serializable inside a Partner, Parcelable in route lists.
 */
public class Spot implements Serializable, Parcelable {
    public double latitude;
    public double longitude;

    /**
     * The no-argument constructor leaves both coordinates at 0.0.
     */
    public Spot() {
    }

    public Spot(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Protected so that subclasses such as BusStopMarker can read the coordinates before their own
     * fields; the reads must follow the write order in writeToParcel.
     */
    protected Spot(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<Spot> CREATOR = new Creator<Spot>() {
        @Override
        public Spot createFromParcel(Parcel in) {
            return new Spot(in);
        }

        @Override
        public Spot[] newArray(int size) {
            return new Spot[size];
        }
    };
}
