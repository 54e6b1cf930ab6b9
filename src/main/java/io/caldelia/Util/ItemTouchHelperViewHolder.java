/*
 * Callbacks a view holder receives when its item is selected and when it is cleared.
 */
package io.caldelia.Util;

public interface ItemTouchHelperViewHolder {
    public void onItemSelected();

    public void onItemClear();
}
