/*
 * Checks the load-more scroll listener on a real ListView of 50 items with a threshold of 4,
 * calling onScroll directly with ten visible items. The callbacks count loads and report the
 * loading and end-reached flags that the tests set.
 */
package com.raltator;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollListenerFactoryTest {

    private ListView listView;
    /**
     * The callbacks read these at each scroll, so a test can flip them between scrolls.
     */
    private boolean loading;
    private boolean endReached;
    private int loads;

    @Before
    public void setUp() {
        listView = new ListView(RuntimeEnvironment.getApplication());
        String[] items = new String[50];
        java.util.Arrays.fill(items, "x");
        listView.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, items));
        ScrollListenerFactory.create(listView, new LoadMoreCallbacks() {
            @Override public void loadMore() { loads++; }
            @Override public boolean isLoading() { return loading; }
            @Override public boolean isEndReached() { return endReached; }
        }).start().setThreshold(4);
    }

    /** The listener the binder attached to the real ListView, fed the positions a scroll reports. */
    private void scrollTo(int first) throws Exception {
        // Reads the listener the factory installed from AbsListView's private field, then calls
        // onScroll with the given first position, 10 visible and 50 total.
        java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(listView)).onScroll(listView, first, 10, 50);
    }

    @Test
    public void loadsWhenScrollingForwardWithinThresholdOfTheEnd() throws Exception {
        scrollTo(20);
        // From first 30 the last visible is 39, below 49 minus 4 = 45, so nothing loads; from 36
        // the last visible is 45, so one load fires.
        scrollTo(30);
        assertEquals("far from the end", 0, loads);
        scrollTo(36);
        assertEquals("last visible 45 reaches 49 - 4", 1, loads);
    }

    @Test
    public void noLoadWhileLoadingAtTheEndOrScrollingBack() throws Exception {
        // Scrolling to 45 first makes the lower positions that follow count as scrolling back.
        // loads is reset because this scroll may itself load.
        scrollTo(45);
        loads = 0;
        scrollTo(38);
        assertEquals("scrolling back", 0, loads);
        loading = true;
        // 39 moves forward and its last visible, 48, is within the threshold, so only the loading
        // flag holds the load back; 40 is then held back by the end flag.
        scrollTo(39);
        assertEquals("while loading", 0, loads);
        loading = false;
        endReached = true;
        scrollTo(40);
        assertEquals("end reached", 0, loads);
    }
}
