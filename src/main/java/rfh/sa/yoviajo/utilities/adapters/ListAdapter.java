package rfh.sa.yoviajo.utilities.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.ListElement;

/**
 * Shows the titles of a list of elements. It works on the caller's list, so changes to it show
 * after notifyDataSetChanged().
 */
public class ListAdapter extends ArrayAdapter<ListElement> {

    public ListAdapter(Context context, List<ListElement> elements) {
        super(context, R.layout.list_item, elements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item = (TextView) super.getView(position, convertView, parent);
        item.setText(getItem(position).title);
        return item;
    }
}
