/*
 * Works the Search tab of MainActivity under Robolectric against the local track API server. It
 * covers typing and tapping results, the delayed auto search versus the enter key, appending pages
 * on scroll with blocked tracks removed, and three ways to clear a search. openSearchTab opens the
 * tab fresh for each test and picks out the search box, the result list and the banner from the
 * hosted page. Searches are counted from the log lines that ShadowLog captures under the
 * GoogleAnalytics tag.
 */
package io.caldelia;

import static io.caldelia.AppStartTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Fragment.HostFragment;
import io.caldelia.Model.Track;
import io.caldelia.Util.AppSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import trackapi.TrackApiServer;

/** The Search tab as a user works it, over the track API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static TrackApiServer server;
    /**
     * Captured in openSearchTab before the activity starts, so close can restore it.
     */
    private Thread.UncaughtExceptionHandler handler;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EditText box;
    private ListView list;
    private View banner;

    @BeforeClass
    public static void startTrackApi() throws Exception {
        server = AppStartTest.startTrackApi();
    }

    @AfterClass
    public static void stopTrackApi() {
        server.stop();
    }

    @Before
    public void openSearchTab() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        AppStartTest.freshSettings();
        AppStartTest.bindablePlayerService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tab_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Page fragments are tagged android:switcher:<pager id>:<index>, and index 1 is the search
        // page, which is wrapped in a HostFragment.
        View page = ((HostFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":1")).getHostedFragment().getView();
        box = (EditText) page.findViewById(R.id.searchEditText);
        list = (ListView) page.findViewById(R.id.tracksListView);
        banner = page.findViewById(R.id.mopubView);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        // Walks every row and keeps only Track items, so header, footer and any other rows are
        // left out by their type.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Track) ids.add(((Track) item).getId());
        }
        return ids;
    }

    private int searches(String how) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            // Counts only messages that name both the search event and the given trigger, so Auto
            // Search and Enter Key Pressed are tallied separately.
            if (item.msg.contains("Perform Search") && item.msg.contains(how)) n++;
        }
        return n;
    }

    private void idleFor(long ms) throws Exception {
        // Sleeps in real 50 ms slices and advances the looper clock by the same amount each time,
        // so both network threads and delayed posts move on; 900 ms is 18 slices.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void typingSearchesAndATapPlaysOrTogglesTheResultInThePlaylist() throws Exception {
        // The banner shows while there are no results and is hidden once results appear.
        assertEquals(View.VISIBLE, banner.getVisibility());
        box.setText("paper");
        idleUntil(() -> list.getChildCount() >= 3);
        // The query paper matches three tracks in the server's catalogue.
        assertEquals(Arrays.asList("103", "113", "134"), shownIds());
        assertEquals(View.GONE, banner.getVisibility());

        View row = list.getChildAt(1);
        // Tapping a row plays that track, with track source 0.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        assertEquals("113", AppSettings.getInstance().currentTrack.getId());
        assertEquals(0, AppSettings.getInstance().getTrackSource());

        row.findViewById(R.id.addButton).performClick();
        assertTrue(AppSettings.getInstance().playlistTrackIds.contains("113"));
        list.getChildAt(1).findViewById(R.id.addButton).performClick();
        assertFalse(AppSettings.getInstance().playlistTrackIds.contains("113"));
    }

    @Test
    public void onlyTheLastOfQuickKeystrokesSearchesAfter600msFromThreeCharactersEnterAtOnce() throws Exception {
        // Two characters are below the three-character minimum, so even after 900 ms no auto
        // search runs and no result rows appear.
        box.setText("pa");
        idleFor(900);
        assertEquals(0, searches("Auto Search"));
        assertEquals(0, list.getCount() - list.getFooterViewsCount());

        // The enter key searches at once whatever the length, and pa returns five tracks.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> shownIds().size() == 5);
        assertEquals(1, searches("Enter Key Pressed"));
        assertEquals(0, searches("Auto Search"));

        // Each edit restarts the 600 ms wait, so nothing has fired at 300 ms; only the last text,
        // paper, is searched.
        box.setText("pap");
        box.setText("pape");
        box.setText("paper");
        idleFor(300);
        assertEquals(0, searches("Auto Search"));
        idleUntil(() -> shownIds().size() == 3);
        // Waiting well past the delay shows that the earlier keystrokes never started searches of
        // their own.
        idleFor(700);
        assertEquals(1, searches("Auto Search"));

        // A query with no matches empties the list and brings the banner back.
        box.setText("zzq");
        idleUntil(() -> shownIds().isEmpty());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void scrollingNearTheEndAppendsTheNextPagesWithoutBlockedTracksUntilTheLast() throws Exception {
        final FirebaseRemoteConfig config = AppSettings.getInstance().remoteConfig;
        // Wraps the real remote config so that only two keys change, a result limit of 2 and a
        // blocked list of 104 and 126; every other key goes to the original.
        AppSettings.getInstance().remoteConfig = new FirebaseRemoteConfig() {
            @Override
            public String getString(String key) {
                return key.equals("scSearchResultsLimit") ? "2"
                        : key.equals("blockedTracks") ? "104, 126" : config.getString(key);
            }
        };
        box.setText("mar");
        // With pages of two and blocked tracks dropped, the first page leaves just one track, 101.
        idleUntil(() -> shownIds().size() == 1);
        assertEquals("101", shownIds().get(0));

        // Reads the private listener by reflection. Each pair of onScroll calls with one visible
        // row pushes the end of the visible range to the last row, which asks for the next page.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The list after each scroll: the second page adds 125, the third adds 127 and 129, and
        // the fourth scroll finds no more pages, so the list stays the same.
        String[][] pages = {{"101", "125"}, {"101", "125", "127", "129"}, {"101", "125", "127", "129"}};
        for (String[] expected : pages) {
            scroll.onScroll(list, 0, 1, list.getCount());
            scroll.onScroll(list, 1, 1, list.getCount());
            idleUntil(() -> shownIds().size() == expected.length);
            assertEquals(Arrays.asList(expected), shownIds());
        }
        // Waiting longer shows that no further page arrives after the last one.
        idleFor(300);
        assertEquals(4, shownIds().size());
    }

    @Test
    public void clearButtonBackAndTappingSearchAgainClearAnActiveSearch() throws Exception {
        View clear = ((View) box.getParent()).findViewById(R.id.clearSearchButton);
        assertEquals(View.GONE, clear.getVisibility());
        // null stands for the back key, so the three ways are the clear button, back, and tapping
        // the Search tab again.
        View[] ways = {clear, null, activity.findViewById(R.id.tab_search)};
        for (View way : ways) {
            box.setText("paper");
            idleUntil(() -> shownIds().size() == 3);
            assertEquals(View.VISIBLE, clear.getVisibility());
            if (way == null) {
                activity.onBackPressed();
            } else {
                way.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", box.getText().toString());
            assertTrue(shownIds().isEmpty());
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals(View.GONE, clear.getVisibility());
            // Each way only clears the search, so back does not close the activity while a search
            // is active.
            assertFalse(activity.isFinishing());
        }
        // With no search left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
