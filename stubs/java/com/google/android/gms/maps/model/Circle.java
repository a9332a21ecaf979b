// Stand-in for Google Maps' com.google.android.gms.maps.model.Circle (Play services device SDK):
// a circle kept by an in-memory GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private double radius;
    private int fillColor = 0x00000000;
    private int strokeColor = 0xff000000;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        setCenter(options.getCenter());
        setRadius(options.getRadius());
    }

    public void setCenter(LatLng center) {
        if (center == null) {
            throw new IllegalArgumentException("center cannot be null");
        }
        this.center = center;
    }

    /** Radius in meters. */
    public void setRadius(double radius) {
        if (radius < 0) {
            throw new IllegalArgumentException("radius cannot be negative");
        }
        this.radius = radius;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }
}
