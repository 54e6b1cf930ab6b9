// Stand-in for MoPub's install tracker (com.mopub.mobileads.MoPubConversionTracker): records the first app open once, locally.
package com.mopub.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MoPubConversionTracker {

    public void reportAppOpen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mopubSettings", Context.MODE_PRIVATE);
        if (!prefs.getBoolean(context.getPackageName() + " tracked", false)) {
            prefs.edit().putBoolean(context.getPackageName() + " tracked", true).apply();
            Log.i("MoPub", "conversion: first open of " + context.getPackageName());
        }
    }
}
