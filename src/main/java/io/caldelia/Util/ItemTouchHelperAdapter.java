/*
 * Callbacks for moving an item between positions and for dismissing an item.
 */
package io.caldelia.Util;

public interface ItemTouchHelperAdapter {
    public boolean onItemMove(int fromPosition, int toPosition);

    public void onItemDismiss(int position);
}
