/*
 * Static wrappers that send event and screen-view hits to the default Google Analytics tracker
 * from AppController, reporting any exception to Crashlytics instead of throwing it.
 */
package io.caldelia.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.caldelia.AppController;

public class GoogleAnalyticsHelper {
    public static void sendEvent(String category, String action) {
        // A null label sends the event without a label.
        sendLabeledEvent(category, action, null);
    }

    public static void sendLabeledEvent(String category, String action, String label) {
        try {
            Tracker tracker = AppController.getInstance().getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public static void sendScreenView(String screenName) {
        try {
            Tracker tracker = AppController.getInstance().getDefaultTracker();
            // The screen name is set on the tracker itself, so hits sent after this one also carry
            // it until it is changed.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
