/*
 * Shows important places as a grid of picture-and-title tiles in a RecyclerView. Binding loads
 * each tile's picture with Picasso and sets its title. A tap reads the place at the holder's
 * current position, sends an analytics product-click hit, and opens PlaceDetailActivity with the
 * place's title, id and picture. That launch uses a shared-element transition on the picture.
 * addItem, removeItem and removeAll change the list passed to the constructor and notify the grid.
 */
package rfh.sa.yoviajo.utilities.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.PlaceDetailActivity;
import rfh.sa.yoviajo.model.ImportantPlace;
import rfh.sa.yoviajo.model.Params;
import rfh.sa.yoviajo.utilities.ApplicationController;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridHolder> {
    private static final String TAG = "grid_adapter";
    /**
     * The initial empty list is replaced by the constructor's list.
     */
    private List<ImportantPlace> items = new ArrayList<>();
    private Activity context;

    /**
     * Keeps the caller's list by reference; add and remove calls below change that same list.
     */
    public GridAdapter(Activity context, List<ImportantPlace> hotels) {
        this.context = context;
        items = hotels;
    }

    public static class GridHolder extends RecyclerView.ViewHolder {
        TextView hotelTitle;
        ImageView hotelPicture;
        View rootView;

        public GridHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            hotelPicture = (ImageView) itemView.findViewById(R.id.image);
            hotelTitle = (TextView) itemView.findViewById(R.id.text);
        }
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item, parent, false);

        return new GridHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final GridHolder holder, int position) {
        final ImportantPlace item = items.get(position);
        // Any exception thrown while starting the picture load is logged, and the tile still gets
        // its title and click handler.
        try {
            Picasso.with(context).load(item.mPicture)
                    .fit().into(holder.hotelPicture);
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve image");
        }
        holder.hotelTitle.setText(item.title);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on the tap: rows moved by addItem or removeItem are not rebound.
                ImportantPlace place = items.get(holder.getAdapterPosition());
                // The analytics hit is sent before the detail screen starts, each time a tile is
                // tapped.
                sendProductActionToAnalytics("click", place);
                Intent detailIntent = new Intent(context, PlaceDetailActivity.class);
                // Passes title, id and picture URL as extras under the keys "title", "id" and
                // "image".
                detailIntent.putExtra("title", place.title);
                detailIntent.putExtra("id", place.id);
                detailIntent.putExtra("image", place.mPicture);
                // Pairs the tapped picture with the transition name from Params; the detail
                // screen's view must use the same name for the animation to connect.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        context,
                        new Pair<View, String>(holder.hotelPicture, Params.TRANSITION_NAME));
                ActivityCompat.startActivity(context, detailIntent, options.toBundle());
            }
        });
    }

    /**
     * Builds a screen-view hit carrying one product, made from the place's id and title, with the
     * given product action in list "DefaultList".
     */
    private void sendProductActionToAnalytics(String productAction, ImportantPlace place) {
        ProductAction action = new ProductAction(productAction)
                .setProductActionList("DefaultList");

        // Create a product
        Product product = new Product()
                .setId(String.valueOf(place.id))
                .setName(place.title);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(action);

        // Get a reference to our tracker
        ApplicationController application = ApplicationController.getInstance();
        Tracker tracker = application.getDefaultTracker();
        // The screen name is set on the shared tracker, so it also applies to later hits sent
        // through that tracker.
        tracker.setScreenName("ImportantPlacesActivity");
        tracker.send(builder.build());
    }

    /**
     * Inserts at location, between 0 and the list size, and animates the new tile in.
     */
    public void addItem(int location, ImportantPlace place) {
        items.add(location, place);
        notifyItemInserted(location);
    }

    /**
     * Removes the tile at position and shifts later tiles; position must be an existing index.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Clears the caller's list in place and redraws the whole grid.
     */
    public void removeAll() {
        items.clear();
        notifyDataSetChanged();
    }

}
