package rfh.sa.yoviajo.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.BaseActivity;
import rfh.sa.yoviajo.model.BusStopMarker;
import rfh.sa.yoviajo.model.Spot;

/**
 * A schedule on the full map: its position (extras "lat", "lng", "titulo", "direccion") and,
 * when it has a route, its stops ("listaMarcadores") and its line ("listaPuntos").
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {
    private static final String TAG = "map_activity";
    private MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("titulo"));
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            Log.e(TAG, "unable to initialize map");
        }
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Bundle extras = getIntent().getExtras();
        LatLng position = new LatLng(extras.getDouble("lat"), extras.getDouble("lng"));
        map.addMarker(new MarkerOptions().position(position).title(extras.getString("direccion")));
        ArrayList<BusStopMarker> stops = extras.getParcelableArrayList("listaMarcadores");
        if (stops != null) {
            for (BusStopMarker stop : stops) {
                map.addMarker(new MarkerOptions().position(new LatLng(stop.latitude, stop.longitude)).title(stop.name));
            }
        }
        ArrayList<Spot> line = extras.getParcelableArrayList("listaPuntos");
        if (line != null) {
            PolylineOptions lineOptions = new PolylineOptions().width(3f).color(Color.rgb(255, 87, 34));
            for (Spot spot : line) {
                lineOptions.add(new LatLng(spot.latitude, spot.longitude));
            }
            map.addPolyline(lineOptions);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_map;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
