// Stand-in for Google Analytics v4's com.google.android.gms.analytics.Tracker (Play services device
// SDK): instead of sending hits to Google it keeps them, in order.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    /** Sets the screen name ("&cd") that this and later hits carry. */
    public synchronized void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    /** Records the hit: the tracker's fields, overridden by the hit's own parameters. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hits.add(Collections.unmodifiableMap(hit));
    }
}
