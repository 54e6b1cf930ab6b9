package io.caldelia.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.caldelia.AppController;

public class GoogleAnalyticsHelper {
    /**
     * Sends an event with a null label.
     */
    public static void sendEvent(String category, String action) {
        sendLabeledEvent(category, action, null);
    }

    /**
     * Any failure, such as no tracker, is reported to Crashlytics and never thrown to the caller.
     */
    public static void sendLabeledEvent(String category, String action, String label) {
        try {
            Tracker mTracker = AppController.getInstance().getDefaultTracker();
            mTracker.a(new HitBuilders.EventBuilder()
                        .a(category)
                        .b(action)
                        .c(label)
                        .a());
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public static void sendScreenView(String screenName) {
        try {
            Tracker mTracker = AppController.getInstance().getDefaultTracker();
            mTracker.a(screenName);
            mTracker.a(new HitBuilders.ScreenViewBuilder().a());
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
