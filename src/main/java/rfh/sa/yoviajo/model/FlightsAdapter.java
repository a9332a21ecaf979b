/*
 * Shows a list of Flight objects in a RecyclerView. onCreateViewHolder inflates the
 * list_element_flight layout, and the holder looks up its column-title and value TextViews once.
 * onBindViewHolder then copies the seven strings of the Flight at that position into the value
 * views. The list passed to the constructor is kept by reference and backs both getItemCount and
 * binding. Setting the adapter type to 1 relabels the origin column as a destination, so the same
 * layout can show departures.
 */
package rfh.sa.yoviajo.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import rfh.sa.yoviajo.R;

public class FlightsAdapter extends RecyclerView.Adapter<FlightsAdapter.FlightViewHolder> {
    //Con type == 1 el titulo de procedencia se muestra como "Destino"
    private int adapterType = 0;

    /**
     * Keeps both the fixed column titles (tit views) and the per-flight values (txt views), so
     * binding a recycled row needs no view lookups.
     */
    public static class FlightViewHolder extends RecyclerView.ViewHolder {
        public TextView txtFlightNumber;
        public TextView txtFlightAirline;
        public TextView txtFlightOrigin;
        public TextView txtFlightDate;
        public TextView txtFlightHour;
        public TextView txtFlightState;
        public TextView txtFlightDoor;

        public TextView titFlightNumber;
        public TextView titFlightAirline;
        public TextView titFlightOrigin;
        public TextView titFlightDate;
        public TextView titFlightHour;
        public TextView titFlightState;
        public TextView titFlightDoor;

        public FlightViewHolder(View itemView) {
            super(itemView);
            titFlightNumber = (TextView) itemView.findViewById(R.id.tit_numerovuelo);
            titFlightAirline = (TextView) itemView.findViewById(R.id.tit_aerolineavuelo);
            titFlightOrigin = (TextView) itemView.findViewById(R.id.tit_procedenciavuelo);
            titFlightDate = (TextView) itemView.findViewById(R.id.tit_fechavuelo);
            titFlightHour = (TextView) itemView.findViewById(R.id.tit_horavuelo);
            titFlightState = (TextView) itemView.findViewById(R.id.tit_estadovuelo);
            titFlightDoor = (TextView) itemView.findViewById(R.id.tit_puertavuelo);
            txtFlightNumber = (TextView) itemView.findViewById(R.id.txt_numerovuelo);
            txtFlightAirline = (TextView) itemView.findViewById(R.id.txt_aerolineavuelo);
            txtFlightOrigin = (TextView) itemView.findViewById(R.id.txt_procedenciavuelo);
            txtFlightDate = (TextView) itemView.findViewById(R.id.txt_fechavuelo);
            txtFlightHour = (TextView) itemView.findViewById(R.id.txt_horavuelo);
            txtFlightState = (TextView) itemView.findViewById(R.id.txt_estadovuelo);
            txtFlightDoor = (TextView) itemView.findViewById(R.id.txt_puertavuelo);
        }
    }

    private ArrayList<Flight> flights;

    /**
     * Keeps the caller's list, not a copy; changes to it reach the screen only once the adapter is
     * notified.
     */
    public FlightsAdapter(ArrayList<Flight> flights) {
        this.flights = flights;
    }

    @Override
    public FlightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_element_flight, parent, false);
        FlightViewHolder vh = new FlightViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(FlightViewHolder holder, int position) {
        Flight item = flights.get(position);

        holder.txtFlightNumber.setText(item.name);
        holder.txtFlightAirline.setText(item.airline);
        holder.txtFlightOrigin.setText(item.origin);
        holder.txtFlightDate.setText(item.date);
        holder.txtFlightHour.setText(item.hour);
        holder.txtFlightState.setText(item.state);
        holder.txtFlightDoor.setText(item.door);
        // Only type 1 writes a title; any other value leaves whatever text the title view already
        // holds.
        if (adapterType == 1) {
            holder.titFlightOrigin.setText("Destino");
        }
    }

    /**
     * Takes effect for rows bound after the call; rows already on screen keep their titles until
     * they are rebound.
     */
    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    @Override
    public int getItemCount() {
        return flights.size();
    }


}
