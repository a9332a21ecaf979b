package rfh.sa.yoviajo.objetos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Clase dedicada al almacenamiento de un punto en el mapa. Sólo contiene
 * Nombre, latitud y longitud, las cuales son suficientes para definir una ubicación.
 */
public class MarkerParada implements Parcelable{
    public String nombre;
    public double latitud, longitud;

    /**
     * Declares constructor
     * <p/>
     * param nombre Nombre del Marker
     * param latitud Latitud del Marker
     * param longitud Longitud del Marker
     */
    public MarkerParada(String nombre, double latitud, double longitud) {
        super();
        this.nombre = nombre;
        this.latitud = latitud;
        this.longitud = longitud;
    }


    /* Parcelable interface implementations */

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: nombre, latitud,
        // longitud.
        dest.writeString(nombre);
        dest.writeDouble(latitud);
        dest.writeDouble(longitud);
    }

    /**
     * Parcelable requires a public static field named exactly CREATOR to rebuild instances.
     */
    public static final Parcelable.Creator<MarkerParada> CREATOR = new Parcelable.Creator<MarkerParada>() {
        public MarkerParada createFromParcel(Parcel in) {
            return new MarkerParada(in);
        }

        public MarkerParada[] newArray(int size) {
            return new MarkerParada[size];
        }
    };

    /* Y constructor del objeto a partir del Parcel */
    private MarkerParada(Parcel in) {
        // Reads in the same order writeToParcel wrote them. Any other order mixes up the fields.
        nombre    = in.readString();
        latitud = in.readDouble();
        longitud = in.readDouble();
    }
}
