/*
 * Attaches a scroll listener to an AbsListView that works out scroll direction from the first
 * visible position and calls loadMore when the user scrolls toward the end near the last item.
 * Each event is also forwarded to delegate when one is set.
 */
package com.raltator.impl;

import android.widget.AbsListView;

import com.raltator.LoadMoreCallbacks;
import com.raltator.ScrollDirection;

/**
 * Implementation for AbsListView.
 */
public class AbsListScrollBinder extends ScrollBinder<AbsListView, AbsListView.OnScrollListener> {

    public AbsListScrollBinder(AbsListView absListView, LoadMoreCallbacks paginationCallbacks) {
        super(absListView, paginationCallbacks);
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Clearing direction makes the next onScroll only record a baseline position, so the
            // first event after a state change never counts as movement.
            direction = null;
            if (delegate != null) {
                delegate.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (direction == null) {
                direction = ScrollDirection.SAME;
                lastFirstVisibleItem = firstVisibleItem;
            } else if (firstVisibleItem > lastFirstVisibleItem) {
                // UP means the first visible position grew, so the list moved toward its end.
                direction = ScrollDirection.UP;
                lastFirstVisibleItem = firstVisibleItem;
            } else if (firstVisibleItem < lastFirstVisibleItem) {
                direction = ScrollDirection.DOWN;
                lastFirstVisibleItem = firstVisibleItem;
            } else {
                direction = ScrollDirection.SAME;
                lastFirstVisibleItem = firstVisibleItem;
            }

            // With 50 items, threshold 5, first visible 40 and 6 visible, the last visible index
            // 45 is at least 49 - 5 = 44, so loadMore runs.
            if (loadMoreEnabled && direction == ScrollDirection.UP && !callbacks.isLoading() && !callbacks.isEndReached()) {
                int lastItemIndex = totalItemCount - 1;
                int lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
                if (lastVisibleItemIndex >= lastItemIndex - threshold) {
                    callbacks.loadMore();
                }
            }
            if (delegate != null) {
                delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    @Override
    protected void attach() {
        // setOnScrollListener replaces any listener already on the view; another listener receives
        // events only through delegate.
        target.setOnScrollListener(scrollListener);
    }

}
