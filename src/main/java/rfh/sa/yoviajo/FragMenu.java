/*
 * Binds the home screen's six cards when the view is inflated and attaches their click handlers
 * once the view exists. onViewCreated runs after onCreateView returns, so every card field is
 * already set when the listeners are added. Because the fragment is retained, the object survives
 * rotation but its view does not, so cards are looked up and wired again for each new view.
 */
package rfh.sa.yoviajo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import rfh.sa.yoviajo.activities.MainActivity;
import rfh.sa.yoviajo.activities.ReportActivity;
import rfh.sa.yoviajo.activities.SearchActivity;

/**
 * Home menu of cards. Some ask MainActivity to switch drawer section through goToMenuItem;
 * the others start their own activity.
 */
public class FragMenu extends Fragment {

    private View rootView;

    /**
     * Reassigned on every onCreateView, so after a rotation they point at the new view's cards,
     * not the old ones.
     */
    private CardView cardViewRecientes;
    private CardView cardViewBusqueda;
    private CardView cardViewFavoritos;
    private CardView cardViewProvincias;
    private CardView cardViewVuelos;
    private CardView cardViewReporte;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Retaining keeps only this object; rootView and the cards are still rebuilt with each new
        // view.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_menu, container, false);

        //Enlaza todos los card view
        cardViewRecientes = (CardView)rootView.findViewById(R.id.card_view_recientes);
        // Each id must exist in frag_menu; findViewById returns null for a missing one and its
        // setOnClickListener in onViewCreated then throws.
        cardViewBusqueda = (CardView)rootView.findViewById(R.id.card_view_busqueda);
        cardViewFavoritos = (CardView)rootView.findViewById(R.id.card_view_favoritas);
        cardViewProvincias = (CardView)rootView.findViewById(R.id.card_view_provincias);
        cardViewVuelos = (CardView)rootView.findViewById(R.id.card_view_vuelos);
        cardViewReporte = (CardView)rootView.findViewById(R.id.card_view_reporte);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // Listeners are set here rather than in onCreateView; the fields were filled there and
        // refer to this view.
        super.onViewCreated(view, savedInstanceState);


        //Pone los onclick listener a cada uno
        cardViewRecientes.setOnClickListener(new View.OnClickListener() {
            // The host must be MainActivity or the cast throws ClassCastException.
            // Recientes, favoritos and provincias are its drawer items 0, 1 and 3.
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).goToMenuItem(0);
            }
        });

        // Search, flights and report open a new activity on top and leave the host's drawer
        // section unchanged.
        cardViewBusqueda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentBusqueda = new Intent(getActivity(),SearchActivity.class);
                startActivity(intentBusqueda);
            }
        });

        cardViewFavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).goToMenuItem(1);
            }
        });

        // Unlike search, provincias switches MainActivity's drawer to item 3 instead of starting
        // an activity.
        cardViewProvincias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).goToMenuItem(3);
            }
        });

        cardViewVuelos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActividadVuelos is in this same package, so it needs no import.
                Intent intentVuelos = new Intent(getActivity(),ActividadVuelos.class);
                startActivity(intentVuelos);
            }
        });

        cardViewReporte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without extras, so the report form opens with no schedule title and the
                // schedule name field stays editable.
                Intent intentoReporte = new Intent(getActivity(),ReportActivity.class);
                startActivity(intentoReporte);
            }
        });
    }
}
