/*
 * Shows one partner's details from a Partner passed in the launching intent under "partner".
 * onCreate binds the views, gets a Firebase root reference and wires the schedule RecyclerView to
 * a shared list, then setView fills the cards from the partner's fields. Two parts arrive later
 * through callbacks: the map, which gets the camera and bus stop markers once ready, and schedule
 * titles, each read from Firebase and appended to the shared list. The map and suggestions buttons
 * start other activities, and lifecycle calls are forwarded to the MapView.
 */
package rfh.sa.yoviajo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.BaseActivity;
import rfh.sa.yoviajo.model.BusStopMarker;
import rfh.sa.yoviajo.model.ListElement;
import rfh.sa.yoviajo.model.Partner;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.adapters.RecyclerListAdapter;

public class PartnerActivity extends BaseActivity {
    private static final String TAG = "partner";

    @BindView(R.id.phoneRow) TableRow phoneRow;
    @BindView(R.id.cardInfo) CardView cardInfo;
    @BindView(R.id.cardTerminals) CardView cardTerminals;
    @BindView(R.id.cardSchedules) CardView cardSchedules;
    @BindView(R.id.cardAbout) CardView cardAbout;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.collapsingToolbar) CollapsingToolbarLayout collapsingToolbar;
    @BindView(R.id.web) TextView web;
    @BindView(R.id.about) TextView about;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.mapView) MapView mapView;
    @BindView(R.id.news) TextView news;
    @BindView(R.id.address) TextView address;
    @BindView(R.id.email) TextView email;
    @BindView(R.id.emailRow) TableRow emailRow;
    @BindView(R.id.webRow) TableRow webRow;
    @BindView(R.id.addressRow) TableRow addressRow;
    @BindView(R.id.image) ImageView image;
    @BindView(R.id.phone) TextView phone;
    @BindView(R.id.cardNews) CardView cardNews;
    @BindView(R.id.appbar) AppBarLayout appbar;
    @BindView(R.id.mapButton) Button mapButton;
    @BindView(R.id.sendSuggestions) Button sendSuggestions;

    /**
     * Wraps the same list instance that loadSchedules appends to, so additions only show after
     * notifyDataSetChanged.
     */
    private RecyclerListAdapter adapter;
    private ArrayList<ListElement> list;
    private DatabaseReference firebase;
    /**
     * Stays null until onMapReady delivers a map, and loadTerminal is only called from that
     * callback, after this is set.
     */
    private GoogleMap map;
    private Partner partner;
    private int partnerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        firebase = FirebaseDatabase.getInstance().getReference();
        // Precondition: the intent must carry extras with a Partner under "partner"; with no
        // extras getExtras() returns null and this line throws.
        partner = (Partner) getIntent().getExtras().getSerializable("partner");
        list = new ArrayList<>();
        adapter = new RecyclerListAdapter(this, list);
        // The list starts empty and grows as Firebase replies arrive, so the size is not fixed and
        // items are measured as they come.
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // MapView needs the activity lifecycle forwarded to it: onCreate here, and onResume,
        // onPause and onDestroy below.
        mapView.onCreate(savedInstanceState);

        // CameraUpdateFactory, used in loadTerminal, needs Maps initialized first; a failure here
        // is only logged.
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            Log.e(TAG, "unable to initialize map");
        }

        // Runs last because it reads partner and feeds the adapter and map set up above.
        setView();
    }

    /**
     * Hides the progress bar and shows the cards. Each contact row is hidden when its string is
     * empty; these strings must be non-null, as isEmpty() is called on them.
     */
    public void setView() {
        progressBar.setVisibility(View.GONE);
        cardInfo.setVisibility(View.VISIBLE);
        cardTerminals.setVisibility(View.VISIBLE);
        cardSchedules.setVisibility(View.VISIBLE);
        cardAbout.setVisibility(View.VISIBLE);

        collapsingToolbar.setTitle(partner.title);
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.whitecolor));
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.whitecolor));
        Picasso.with(this).load(partner.busPhoto).into(image);

        if (!partner.phone.isEmpty()) {
            phone.setText(partner.phone);
        } else {
            phoneRow.setVisibility(View.GONE);
        }
        if (!partner.email.isEmpty()) {
            email.setText(partner.email);
        } else {
            emailRow.setVisibility(View.GONE);
        }
        if (!partner.web.isEmpty()) {
            web.setText(partner.web);
        } else {
            webRow.setVisibility(View.GONE);
        }
        if (!partner.address.isEmpty()) {
            address.setText(partner.address);
        } else {
            addressRow.setVisibility(View.GONE);
        }

        // The map arrives asynchronously on the main thread, so markers are placed there rather
        // than here.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap != null) {
                    map = googleMap;
                    loadTerminal();
                }
            }
        });

        loadSchedules(partner.scheduleList);

        // The news card is only made visible when content is non-empty; otherwise it keeps the
        // layout's visibility. The about text is always set.
        if(!partner.content.isEmpty()){
            cardNews.setVisibility(View.VISIBLE);
            news.setText(Html.fromHtml(partner.content));
        }
        about.setText(Html.fromHtml(partner.services));
    }

    /**
     * Starts one single-value read of titlelist/<id> per id. Entries are appended in reply order,
     * not list order: for [12, 7], if 7 answers first the list becomes [7, 12]. Repeated ids give
     * repeated entries, and cancelled reads add nothing.
     */
    public void loadSchedules(List<Integer> schedulesList) {
        for (int i = 0, len = schedulesList.size(); i < len; i++) {
            firebase.child("titlelist").child(String.valueOf(schedulesList.get(i))).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The snapshot key is the requested id, so it parses back to the int that was
                    // asked for.
                    int id = Integer.parseInt(dataSnapshot.getKey());
                    String title = dataSnapshot.child("title").getValue(String.class);
                    // A title "A &#8211; B" becomes "A - B". A missing title child gives null
                    // here, and replace then throws.
                    title = title.replace("&#8211;", "-");
                    list.add(new ListElement(id, title));
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Centers the camera on spotCenter at zoomLevel and adds one marker per bus stop, titled with
     * its name.
     */
    public void loadTerminal() {
        cardTerminals.setVisibility(View.VISIBLE);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(partner.spotCenter.latitude, partner.spotCenter.longitude), partner.zoomLevel));
        for (BusStopMarker busStopMarker : partner.busStopMarkers) {
            map.addMarker(new MarkerOptions().position(new LatLng(busStopMarker.latitude, busStopMarker.longitude)).title(busStopMarker.name));
        }
    }

    /**
     * Both buttons reach this method through the click listeners set in the view binding. The map
     * screen gets the whole Partner; the suggestions screen gets only formLink and title.
     */
    @OnClick({R.id.sendSuggestions, R.id.mapButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mapButton:
                Intent mapIntent = new Intent(this, MapPartnerActivity.class);
                mapIntent.putExtra("partner", partner);
                startActivity(mapIntent);
                break;
            case R.id.sendSuggestions:
                Intent intent = new Intent(this, PartnerSuggestionsActivity.class);
                intent.putExtra("form_link", partner.formLink);
                intent.putExtra("title",partner.title);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_partner;
    }

    /**
     * Sends a screen view hit on every resume, not just the first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();
        mTracker.setScreenName("Partner Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed before super.onDestroy().
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity, and the item is still passed on to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
