// Stand-in for Crashlytics crash reporting (com.crashlytics.android.Crashlytics): a reported exception is logged (tag
// "Crashlytics"), nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal", throwable);
    }
}
