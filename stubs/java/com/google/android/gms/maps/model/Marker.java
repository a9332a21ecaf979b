// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (Play services device SDK):
// a marker on an in-memory GoogleMap; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;

    /** Made by GoogleMap.addMarker; {@code map} is the map's list of markers. */
    public Marker(MarkerOptions options, List<Marker> map) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.map = map;
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null");
        }
        position = latLng;
    }

    public void remove() {
        map.remove(this);
    }
}
