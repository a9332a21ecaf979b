/*
 * Holds an important place for the grid and detail screens and lets it travel in an Intent as a
 * Parcelable. Only id, title and mPicture are written to and read from the parcel.
 */
package rfh.sa.yoviajo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImportantPlace implements Parcelable{
    public int id;
    public String title;
    public String description;
    public String mPicture;
    public Double mMapLatitude;
    public Double mMapLongitude;
    public String phone;
    public String facebook;

    /**
     * Starts with id 0 and an empty title and picture; the coordinates, phone and the other
     * strings stay null.
     */
    public ImportantPlace() {
        this.id = 0;
        this.title = "";
        this.mPicture = "";
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; adding a field means changing
     * both methods the same way.
     */
    protected ImportantPlace(Parcel in) {
        id = in.readInt();
        title = in.readString();
        mPicture = in.readString();
    }

    public static final Creator<ImportantPlace> CREATOR = new Creator<ImportantPlace>() {
        @Override
        public ImportantPlace createFromParcel(Parcel in) {
            return new ImportantPlace(in);
        }

        @Override
        public ImportantPlace[] newArray(int size) {
            return new ImportantPlace[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor: int id, then title, then picture.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(mPicture);
    }
}
