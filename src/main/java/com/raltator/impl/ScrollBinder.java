package com.raltator.impl;

import com.raltator.LoadMoreCallbacks;
import com.raltator.ScrollDirection;

/**
 * Base of the binders: keeps the scroll state that the concrete listener updates and attaches
 * that listener to its target.
 *
 * @param <T> the scrolling view
 * @param <L> the view's own scroll listener type, called after the load-more check
 */
public abstract class ScrollBinder<T, L> {

    protected final T target;
    protected final LoadMoreCallbacks callbacks;
    protected L delegate;
    protected ScrollDirection direction;
    protected int lastFirstVisibleItem;
    protected boolean loadMoreEnabled;
    /**
     * Zero until setThreshold is called.
     */
    protected int threshold;

    protected ScrollBinder(T target, LoadMoreCallbacks callbacks) {
        this.target = target;
        this.callbacks = callbacks;
    }

    /**
     * Called by start; must register the listener on target.
     */
    protected abstract void attach();

    /** Attaches the listener with loading enabled. */
    public ScrollBinder<T, L> start() {
        // Enabled before attaching, so the first scroll event already sees loading on.
        loadMoreEnabled = true;
        attach();
        return this;
    }

    /** How many items before the last one a forward scroll starts loading. */
    public ScrollBinder<T, L> setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }
}
