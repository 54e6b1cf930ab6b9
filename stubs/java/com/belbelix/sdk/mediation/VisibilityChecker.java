// Stands in for the ad SDK's visibility checker: the share of a view's area on screen.
package com.belbelix.sdk.mediation;

import android.graphics.Rect;
import android.view.View;

public class VisibilityChecker {
    public boolean isVisible(View view, int minVisiblePercent) {
        Rect rect = new Rect();
        long area = (long) view.getWidth() * view.getHeight();
        return view.isShown() && area > 0 && view.getGlobalVisibleRect(rect)
                && (long) rect.width() * rect.height() * 100 >= area * minVisiblePercent;
    }
}
