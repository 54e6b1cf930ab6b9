package com.raltator;

import android.widget.AbsListView;

import com.raltator.impl.AbsListScrollBinder;

/**
 * Factory to get proper ScrollListener based on ListView type and callback.
 */
public class ScrollListenerFactory {

    /**
     * Get ScrollListener for AbsListView
     *
     * @param listView     AbsListView instance
     * @param callbacks LoadMoreCallbacks instance
     * @return Instance of proper ScrollListener
     */
    public static AbsListScrollBinder create(AbsListView listView, LoadMoreCallbacks callbacks) {
        // Returns a new binder each call; the caller still has to call start() on it before any
        // scroll events reach the callbacks.
        return new AbsListScrollBinder(listView, callbacks);
    }


}
