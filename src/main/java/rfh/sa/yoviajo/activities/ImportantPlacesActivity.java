/*
 * Shows the places passed in the intent extra "places_list" as a single-column list. The list uses
 * a GridAdapter, with spacing between items. The activity sets its action bar title, handles up
 * navigation, and sends an analytics screen view on each resume.
 */
package rfh.sa.yoviajo.activities;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.BaseActivity;
import rfh.sa.yoviajo.model.ImportantPlace;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.SpacesItemDecoration;
import rfh.sa.yoviajo.utilities.adapters.GridAdapter;

/**
 * An activity that shows the important places near a destination in a grid.
 */
public class ImportantPlacesActivity extends BaseActivity {

    private RecyclerView gridView;
    /**
     * Taken as is from the intent; stays null when the extra is absent and is passed to
     * GridAdapter either way.
     */
    private List<ImportantPlace> places;
    private GridAdapter gridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Lugares cerca de este destino");

        if(getIntent().hasExtra("places_list")) {
            places = getIntent().getExtras().getParcelableArrayList("places_list");
        }
        // setupGridView creates gridAdapter, so it must run before setAdapter, or a null adapter
        // would be set.
        setupGridView();
        gridView.setAdapter(gridAdapter);
    }

    /**
     * Initialize recycler view, its layout manager and its adapter.
     */
    private void setupGridView(){
        gridView = (RecyclerView) findViewById(R.id.grid_view);
        // Span count 1, vertical orientation and no reversal: a single-column vertically
        // scrolling grid.
        GridLayoutManager gml = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        gridView.setLayoutManager(gml);
        // Tells RecyclerView that adapter changes never change the list's own size, so it can skip
        // relayout of the whole view.
        gridView.setHasFixedSize(true);
        // The spacing dimension resource is converted to whole pixels for SpacesItemDecoration.
        int spacingInPixels = this.getResources().getDimensionPixelSize(R.dimen.spacing);
        gridView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        gridAdapter = new GridAdapter(this, places);
    }

    /**
     * Sends a screen view hit with a product action for the given place to analytics.
     *
     * @param action The product action performed by the user
     * @param place The place the action refers to
     */
    private void sendProductActionToAnalytics(String action,
                                              ImportantPlace place) {
        // The product action goes into the list "DefaultList", and the product id is the place id
        // as a string, for example 42 becomes "42".
        ProductAction mProductAction = new ProductAction(action)
                .setProductActionList("DefaultList");
        Product product = new Product()
                .setId(String.valueOf(place.id))
                .setName(place.title);
        HitBuilders.ScreenViewBuilder eventBuilder =
                new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(mProductAction);
        Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();
        mTracker.setScreenName("ImportantPlacesActivity");
        mTracker.send(eventBuilder.build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Up button: NavUtils goes to the parent activity declared in the manifest; the superclass
        // is still called afterwards.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_important_places;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same screen name as the product hits, so both kinds of hit are grouped under
        // one screen.
        Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();
        mTracker.setScreenName("ImportantPlacesActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
