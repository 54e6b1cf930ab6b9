// Stand-in for a Google Analytics tracker (com.google.android.gms.analytics.Tracker): each hit is logged (tag "GoogleAnalytics")
// with the screen name set last, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        // Overrides the hit's own &cd, unlike Analytics.
        hit.put("&cd", screenName);
        Log.i("GoogleAnalytics", trackingId + " hit " + hit);
    }
}
