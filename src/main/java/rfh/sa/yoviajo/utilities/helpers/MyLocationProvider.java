/*
 * Wraps the framework LocationManager for one callback. connect picks the best enabled provider
 * for a default Criteria, hands any last known fix to the callback at once, then registers this
 * object for updates at least ten seconds apart with no minimum distance. Each onLocationChanged
 * then forwards its fix to the same callback until disconnect removes the registration, so the two
 * calls must be paired by the owner.
 */
package rfh.sa.yoviajo.utilities.helpers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Delivers the device's location from the framework's LocationManager while connected: the last
 * known fix first, then each update from the best enabled provider.
 */
public class MyLocationProvider implements LocationListener {
    private static final String TAG = "location_provider";
    private static final long UPDATE_INTERVAL = 10000; // ms

    public interface LocationCallback {
        void handleNewLocation(Location location);
    }

    private LocationManager mLocationManager;
    private LocationCallback mLocationCallback;

    public MyLocationProvider(Context context, LocationCallback callback) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLocationCallback = callback;
    }

    public void connect() {
        // Passing true limits the choice to enabled providers; null means none is enabled, and
        // connect then returns without a callback or a registration.
        String provider = mLocationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }
        try {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                mLocationCallback.handleNewLocation(location);
            }
            mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this);
        } catch (SecurityException e) {
            Log.i(TAG, "location permission not granted");
        }
    }

    public void disconnect() {
        // Undoes the registration made in connect; without it the manager keeps delivering fixes
        // to this listener and its callback.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocationCallback.handleNewLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
