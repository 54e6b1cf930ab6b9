// Stands in for the ad SDK's impression tracker manager: one tracker per ad view.
package com.belbelix.sdk.mediation;

import android.util.Printer;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewImpressionTrackerManager {
    private final Map<View, ViewImpressionTracker> trackers = new HashMap<>();

    /** Replaces any tracker of the view; false when the view's tree observer is gone. */
    public boolean add(View view, ViewImpressionTracker.Listener listener,
                       ImpressionOptions options, VisibilityChecker checker) {
        ViewImpressionTracker old = trackers.remove(view);
        if (old != null) {
            old.stop();
        }
        if (!view.getViewTreeObserver().isAlive()) {
            return false;
        }
        trackers.put(view, new ViewImpressionTracker(view, listener, options, checker));
        return true;
    }

    public void clear() {
        for (ViewImpressionTracker tracker : trackers.values()) {
            tracker.stop();
        }
        trackers.clear();
    }

    public void dump(Printer pw, String prefix) {
        pw.println(prefix + "  impression trackers: " + trackers.size());
    }
}
