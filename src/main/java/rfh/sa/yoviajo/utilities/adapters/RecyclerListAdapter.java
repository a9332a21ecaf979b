/*
 * Binds a list of ListElement entries to single TextView rows and opens ScheduleWithTabs for the
 * row that is tapped. The adapter reads straight from the list it holds, so setItems or changes to
 * that list show only after the caller notifies the adapter. The activity passed at construction
 * is the one that starts the schedule screen.
 */
package rfh.sa.yoviajo.utilities.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.ScheduleWithTabs;
import rfh.sa.yoviajo.model.ListElement;

/**
 * Schedule titles in a RecyclerView; a tap opens the schedule.
 */
public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ElementHolder> {
    private Activity activity;
    private List<ListElement> items;

    public RecyclerListAdapter(Activity activity, List<ListElement> items) {
        this.activity = activity;
        this.items = items;
    }

    static class ElementHolder extends RecyclerView.ViewHolder {
        TextView title;

        ElementHolder(View view) {
            super(view);
            // The inflated row itself is cast, so the root of list_item must be a TextView or this
            // throws ClassCastException.
            title = (TextView) view;
        }
    }

    /**
     * Replaces the list shown; call notifyDataSetChanged() afterwards.
     */
    public void setItems(List<ListElement> items) {
        this.items = items;
    }

    @Override
    public ElementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ElementHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ElementHolder holder, int position) {
        final ListElement element = items.get(position);
        holder.title.setText(element.title);
        // Every bind sets a new listener because a recycled holder may now show a different
        // element; the final element captured here is the one this row displays.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ScheduleWithTabs.class);
                // The element's id and title travel to the schedule screen as extras under the
                // keys idHorario and tituloHorario.
                intent.putExtra("idHorario", element.id);
                intent.putExtra("tituloHorario", element.title);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the list passed in is null.
        return items.size();
    }
}
