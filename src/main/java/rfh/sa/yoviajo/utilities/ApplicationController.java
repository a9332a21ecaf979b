package rfh.sa.yoviajo.utilities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.FirebaseDatabase;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.AuthenticationData;

/**
 * The application: one Volley queue, the analytics tracker, the connection check and the
 * signed-in user, read from the login preferences.
 */
public class ApplicationController extends Application {
    private static final String TAG = "volley_requests";

    private static ApplicationController sInstance;

    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static synchronized ApplicationController getInstance() {
        return sInstance;
    }

    public boolean checkInternetConnection() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when Play services are available, which the maps need.
     */
    public boolean getServicios() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * True on versions newer than Honeycomb, whose web views can pin the banner to the bottom.
     */
    public boolean getEsMayorHoney() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Queues the request under the given tag, or under TAG when the tag is empty.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * The user that sign-in stored in the login preferences, read anew on each call so that it
     * follows sign-in and sign-out.
     */
    public AuthenticationData getAuthenticationData() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.login_prefs), MODE_PRIVATE);
        AuthenticationData data = new AuthenticationData();
        data.setIsAuthenticated(prefs.getBoolean("authenticated", false));
        data.setUserId(prefs.getString("uid", ""));
        data.setUserName(prefs.getString("userName", ""));
        data.setUserEmail(prefs.getString("userEmail", ""));
        data.setUserImageUrl(prefs.getString("userImageUrl", ""));
        return data;
    }

    /**
     * Queues the payload for the user at notifications/<userId>, where the push sender picks it
     * up.
     */
    public void sendNotification(String userId, String payload) {
        FirebaseDatabase.getInstance().getReference().child("notifications").child(userId)
                .push().setValue(payload);
    }
}
