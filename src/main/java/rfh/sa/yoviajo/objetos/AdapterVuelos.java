/*
 * Binds a list of Vuelo objects to flight card rows in a RecyclerView. It keeps the caller's list
 * rather than a copy, so the caller changes the list and then calls a notify method; the item
 * count is always the list's size. When tipoAdapter is 1 the origin title of each row reads
 * "Destino"; other values leave the layout's title text.
 */
package rfh.sa.yoviajo.objetos;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import rfh.sa.yoviajo.R;

public class AdapterVuelos extends RecyclerView.Adapter<AdapterVuelos.VueloViewHolder>{

    /**
     * The caller's list, used directly by getItemCount and onBindViewHolder.
     */
    ArrayList<Vuelo> vuelos;
    /**
     * 0 by default; only 1 changes binding.
     */
    private int tipoAdapter = 0;

    public AdapterVuelos(ArrayList<Vuelo> vuelos)
    {
        this.vuelos = vuelos;
    }


    @Override
    public AdapterVuelos.VueloViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_flight, parent, false);
        VueloViewHolder vh = new VueloViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(AdapterVuelos.VueloViewHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1.
        Vuelo item = vuelos.get(position);
        holder.txtNumeroVuelo.setText(item.nombre);
        holder.txtAerolineaVuelo.setText(item.aerolinea);
        holder.txtProcedenciaVuelo.setText(item.procedencia);
        holder.txtFechaVuelo.setText(item.fecha);
        holder.txtHoraVuelo.setText(item.hora);
        holder.txtEstadoVuelo.setText(item.estado);
        holder.txtPuertaVuelo.setText(item.puerta);
        // Set on every bind, so recycled rows keep the "Destino" label.
        if (tipoAdapter == 1) {
            holder. titProcedenciaVuelo.setText("Destino");
        }

    }

    public void setTipoAdapter(int tipoAdapter) {
        this.tipoAdapter = tipoAdapter;
    }

    @Override
    public int getItemCount() {
        return vuelos.size();
    }

    /**
     * Looks up each title and value view once per row view, so binding does not search the view
     * tree.
     */
    public static class VueloViewHolder extends RecyclerView.ViewHolder {
        public TextView titNumeroVuelo, titAerolineaVuelo, titProcedenciaVuelo, titFechaVuelo, titHoraVuelo,
                        titEstadoVuelo, titPuertaVuelo, txtNumeroVuelo, txtAerolineaVuelo, txtProcedenciaVuelo,
                        txtFechaVuelo, txtHoraVuelo, txtEstadoVuelo, txtPuertaVuelo;

        public VueloViewHolder(View itemView) {
            super(itemView);
            titNumeroVuelo = (TextView) itemView.findViewById(R.id.tit_numerovuelo);
            titAerolineaVuelo = (TextView) itemView.findViewById(R.id.tit_aerolineavuelo);
            titProcedenciaVuelo = (TextView) itemView.findViewById(R.id.tit_procedenciavuelo);
            titFechaVuelo = (TextView) itemView.findViewById(R.id.tit_fechavuelo);
            titHoraVuelo = (TextView) itemView.findViewById(R.id.tit_horavuelo);
            titEstadoVuelo = (TextView) itemView.findViewById(R.id.tit_estadovuelo);
            titPuertaVuelo = (TextView) itemView.findViewById(R.id.tit_puertavuelo);

            txtNumeroVuelo = (TextView) itemView.findViewById(R.id.txt_numerovuelo);
            txtAerolineaVuelo = (TextView) itemView.findViewById(R.id.txt_aerolineavuelo);
            txtProcedenciaVuelo = (TextView) itemView.findViewById(R.id.txt_procedenciavuelo);
            txtFechaVuelo = (TextView) itemView.findViewById(R.id.txt_fechavuelo);
            txtHoraVuelo = (TextView) itemView.findViewById(R.id.txt_horavuelo);
            txtEstadoVuelo = (TextView) itemView.findViewById(R.id.txt_estadovuelo);
            txtPuertaVuelo = (TextView) itemView.findViewById(R.id.txt_puertavuelo);
        }
    }
}
