package rfh.sa.yoviajo.objetos;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import rfh.sa.yoviajo.R;

/**
 * Muestra los títulos de una lista de elementos. Trabaja sobre la lista de quien lo crea, así que
 * lo que se le agrega se ve después de agregarItems o de notifyDataSetChanged.
 */
public class AdapterLista extends ArrayAdapter<ElementoLista> {

    public AdapterLista(Context context, List<ElementoLista> elementos) {
        super(context, R.layout.list_item, elementos);
    }

    /**
     * Avisa que se agregaron elementos al final de la lista, para que se muestren.
     */
    public void agregarItems(int cantidad) {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item = (TextView) super.getView(position, convertView, parent);
        item.setText(getItem(position).titulo);
        return item;
    }
}
