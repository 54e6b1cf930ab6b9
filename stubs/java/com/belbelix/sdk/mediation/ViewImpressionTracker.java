// Stands in for the ad SDK's view impression tracker: reports once when the view is drawn visible enough.
package com.belbelix.sdk.mediation;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewImpressionTracker implements ViewTreeObserver.OnPreDrawListener {
    public interface Listener {
        void recordImpression(View adView);
    }

    private final View view;
    private final Listener listener;
    private final ImpressionOptions options;
    private final VisibilityChecker checker;

    ViewImpressionTracker(View view, Listener listener, ImpressionOptions options, VisibilityChecker checker) {
        this.view = view;
        this.listener = listener;
        this.options = options;
        this.checker = checker;
        view.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        if (checker.isVisible(view, options.minVisiblePercent)) {
            stop();
            listener.recordImpression(view);
        }
        return true;
    }

    void stop() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
    }
}
