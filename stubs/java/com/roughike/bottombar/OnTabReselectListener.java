// Stand-in for BottomBar's listener of taps on the selected tab (com.roughike.bottombar.OnTabReselectListener).
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
