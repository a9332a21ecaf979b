// Stand-in for Play services base's com.google.android.gms.common.ConnectionResult (device SDK).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
