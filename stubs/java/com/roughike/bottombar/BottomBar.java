// Stand-in for roughike's BottomBar (com.roughike.bottombar.BottomBar): a horizontal bar whose child views are its tabs, their
// ids the tab ids; the first is selected at start; a tap selects a tab, a tap on the selected one reselects it.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    private int currentPosition;
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(final View tab) {
        super.onViewAdded(tab);
        tab.setSelected(indexOfChild(tab) == currentPosition);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(indexOfChild(tab));
            }
        });
    }

    /** Tells the listener the selected tab at once, when there is one. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
        if (getChildCount() > 0) {
            listener.onTabSelected(getChildAt(currentPosition).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }

    public void selectTabAtPosition(int position) {
        View tab = getChildAt(position);
        if (position == currentPosition) {
            if (reselectListener != null) {
                reselectListener.onTabReSelected(tab.getId());
            }
            return;
        }
        getChildAt(currentPosition).setSelected(false);
        tab.setSelected(true);
        currentPosition = position;
        if (selectListener != null) {
            selectListener.onTabSelected(tab.getId());
        }
    }
}
