// Stand-in for BottomBar's tab selection listener (com.roughike.bottombar.OnTabSelectListener).
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
