/*
 * Callbacks a scroll binder uses to check paging state and request more items.
 */
package com.raltator;

public interface LoadMoreCallbacks {

    void loadMore();

    boolean isLoading();

    boolean isEndReached();

}
