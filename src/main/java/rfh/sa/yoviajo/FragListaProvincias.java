/*
 * Lists a fixed set of provinces that are built once in onCreate, with no network access. With the
 * retained instance the filled list and adapter survive rotations, and onCreateView only inflates
 * a fresh layout. A tapped row passes its province's id and name to ProvinceActivity.
 */
package rfh.sa.yoviajo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import rfh.sa.yoviajo.objetos.AdapterLista;
import rfh.sa.yoviajo.objetos.ElementoLista;
import rfh.sa.yoviajo.activities.ProvinceActivity;

/**
 * Fixed, offline list of provinces. Each id is sent to ProvinceActivity as "idProvincia", and
 * the order of the adds is the display order.
 */
public class FragListaProvincias extends ListFragment {

    private View rootView;
    private AdapterLista adaptador;
    private List<ElementoLista> listaCategorias;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        listaCategorias = new ArrayList<>();
        adaptador = new AdapterLista(getActivity(), listaCategorias);

        // llenarLista both appends the rows and sets the adapter; a second call would append all
        // seven again.
        llenarLista();

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ListFragment needs a ListView with id android.R.id.list inside frag_provincias.
        rootView = inflater.inflate(R.layout.frag_provincias, container, false);

        return rootView;

    }

    public void llenarLista(){
        // Ids do not follow display order; each id travels with its own name.
        listaCategorias.add(new ElementoLista(8,"Alajuela"));
        listaCategorias.add(new ElementoLista(12,"Cartago"));
        listaCategorias.add(new ElementoLista(15,"Guanacaste"));
        listaCategorias.add(new ElementoLista(11,"Heredia"));
        listaCategorias.add(new ElementoLista(13,"Limón"));
        listaCategorias.add(new ElementoLista(14,"Puntarenas"));
        listaCategorias.add(new ElementoLista(1,"San José"));

        setListAdapter(adaptador);
    }

    @Override
    public void onListItemClick (ListView l, View v, int position, long id){
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent(getActivity(), ProvinceActivity.class);
        // The adapter holds this same list in order, so position maps straight to its element.
        intent.putExtra("idProvincia", listaCategorias.get(position).id);
        intent.putExtra("tituloProvincia", listaCategorias.get(position).titulo);
        startActivity(intent);

    }
}
