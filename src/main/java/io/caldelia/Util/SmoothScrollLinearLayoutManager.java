/*
 * Replaces the default smooth scroll, which snaps the target row to whichever edge is nearest,
 * with a scroller that always snaps it to the start. Only the vertical preference is overridden,
 * which matches the default vertical orientation.
 */
package io.caldelia.Util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager whose smooth scroll brings the target row to the top of the list.
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // The scroller is handed to the layout manager, which moves toward the position and stops
        // with the row aligned at the start.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
