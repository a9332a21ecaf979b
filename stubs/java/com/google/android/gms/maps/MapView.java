// Stand-in for Google Maps' com.google.android.gms.maps.MapView (Play services device SDK):
// a plain view holding one in-memory GoogleMap; the lifecycle calls the app forwards drive it.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final String STATE_KEY = "MapViewCamera";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the map (restoring the camera saved by onSaveInstanceState) and serves waiting callbacks. */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_KEY);
        if (camera != null) {
            map.moveCamera(new CameraUpdate(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    /** Nothing to start or stop: the map is not drawn. */
    public void onResume() {
    }

    public void onPause() {
    }

    /** After this the map is gone; callbacks not yet delivered are dropped. */
    public void onDestroy() {
        map = null;
        waiting.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            CameraPosition position = map.getCameraPosition();
            outState.putDoubleArray(STATE_KEY,
                    new double[] {position.target.latitude, position.target.longitude, position.zoom});
        }
    }

    /** Calls back on the main thread with this view's map, once onCreate has been forwarded. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap target = map;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (map == target) {
                    callback.onMapReady(target);
                }
            }
        });
    }
}
