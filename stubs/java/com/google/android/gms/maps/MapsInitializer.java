// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer (Play services device SDK).
// The in-memory maps need no setup, so initialization always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return ConnectionResult.SUCCESS;
    }
}
