// Stands in for the ad SDK's mediation logger: writes to the Android log.
package com.belbelix.sdk.mediation;

import android.util.Log;

public class MediationLogger {
    private static final String TAG = "BelbelixMediation";

    public void error(String message) {
        Log.e(TAG, message);
    }

    public void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
