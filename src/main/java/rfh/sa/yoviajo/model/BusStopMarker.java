package rfh.sa.yoviajo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A named bus stop on the map. Serializable inside a Partner, Parcelable in route lists.
 */
public class BusStopMarker implements Serializable, Parcelable {
    public String name;
    public double latitude;
    public double longitude;

    public BusStopMarker() {
    }

    private BusStopMarker(Parcel in) {
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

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
