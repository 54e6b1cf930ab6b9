package io.caldelia.Util;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    /**
     * Called when a drag should begin for the given holder.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
