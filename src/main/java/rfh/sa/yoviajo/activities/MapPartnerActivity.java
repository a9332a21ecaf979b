package rfh.sa.yoviajo.activities;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import rfh.sa.yoviajo.model.BusStopMarker;
import rfh.sa.yoviajo.model.Partner;

/**
 * A partner's terminal and bus stops on the full map (extra "partner").
 */
public class MapPartnerActivity extends MapActivity {
    private Partner partner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        partner = (Partner) getIntent().getSerializableExtra("partner");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(partner.title);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        for (BusStopMarker stop : partner.busStopMarkers) {
            map.addMarker(new MarkerOptions().position(new LatLng(stop.latitude, stop.longitude)).title(stop.name));
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(partner.spotCenter.latitude, partner.spotCenter.longitude), partner.zoomLevel));
    }
}
