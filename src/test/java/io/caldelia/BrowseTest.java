/*
 * Exercises the Browse tab against the local track API server. It covers genre artwork, a genre's
 * track list with add, play and back navigation, the per-genre response cache, artwork reuse by
 * age, and paging that drops blocked tracks. The server runs once for the whole class; before each
 * test the singletons are reset, a player service is bound, and AppSettings is created with the
 * main looper idled. After each test the activity is destroyed and the default uncaught exception
 * handler is put back. Helpers locate the Browse page's host fragment by its pager tag, open a
 * genre by clicking its row, and call a list's scroll listener directly.
 */
package io.caldelia;

import static io.caldelia.AppStartTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Fragment.HostFragment;
import io.caldelia.Model.Genre;
import io.caldelia.Model.GenreList;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;
import io.caldelia.Util.AppSettings;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import trackapi.TrackApiServer;

/** Issue 10: the Browse tab's genres and a genre's tracks, on the track API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private static TrackApiServer server;
    /**
     * Saved before each test and restored after it, so a handler installed during one test does
     * not carry into the next.
     */
    private Thread.UncaughtExceptionHandler handler;
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startTrackApi() throws Exception {
        server = AppStartTest.startTrackApi();
    }

    @AfterClass
    public static void stopTrackApi() {
        server.stop();
    }

    @Before
    public void freshSettings() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        AppStartTest.freshSettings();
        AppStartTest.bindablePlayerService();
        // The fetch's FBConfigRefresh is delivered before any screen listens.
        AppSettings.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The controller is null when a test never started the activity. When a test started it
        // twice, only the second instance is destroyed here.
        if (controller != null) controller.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static HostFragment browseHost(MainActivity activity) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this finds page 0's fragment.
        return (HostFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
    }

    private static ListView openGenre(MainActivity activity, int index) {
        ListView genres = (ListView) activity.findViewById(R.id.browserListView);
        // The row view, position and id all use the same index, so this works only for rows that
        // are already laid out.
        genres.performItemClick(genres.getChildAt(index), index, index);
        shadowOf(Looper.getMainLooper()).idle();
        // The track list lives in the host's view once the child transaction has run, which is why
        // the looper is idled first.
        return (ListView) browseHost(activity).getView().findViewById(R.id.tracksListView);
    }

    private static boolean upShown(MainActivity activity) {
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static int iconOf(ListView tracks, int row) {
        ImageView add = (ImageView) tracks.getChildAt(row).findViewById(R.id.addButton);
        // Reports the drawable resource the icon was inflated from, so checks compare it against
        // R.drawable ids.
        return shadowOf(add.getDrawable()).getCreatedFromResId();
    }

    /** What the list's scroll listener hears when the user moves the list down to its end. */
    private static void scrollToEnd(ListView list) {
        // ListView exposes no getter for its scroll listener, so the private field is read
        // directly.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int count = list.getAdapter().getCount();
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // The first call shows all rows from 0 and sets a baseline. The second, say with count 5,
        // sends first 1 with 4 visible, so 1 + 4 reaches the total of 5: the end of the list,
        // after movement.
        listener.onScroll(list, 0, count, count);
        listener.onScroll(list, 1, count - 1, count);
    }

    @Test
    public void genresWithArtworkThenAGenresTracksToAddPlayAndBackFromAndAgainFromTheCache() throws Exception {
        final MainActivity activity = start();
        final List<Genre> genres = AppSettings.getInstance().genres;
        AppStartTest.idleUntil(() -> {
            for (Genre genre : genres) if (genre.artworkUrl == null) return false;
            return true;
        });
        // The URL is passed as the failure message; genre 1's artwork must come from track 113.
        assertTrue(genres.get(1).artworkUrl, genres.get(1).artworkUrl.contains("/artwork/113/"));

        final ListView tracks = openGenre(activity, 1);
        assertEquals(1, browseHost(activity).getChildFragmentManager().getBackStackEntryCount());
        assertTrue(upShown(activity));
        final List<Track> shown = AppSettings.getInstance().trackList;
        // Waiting for the list rows as well as the data ensures row 0 exists before its button is
        // clicked.
        AppStartTest.idleUntil(() -> shown.size() == 6 && tracks.getChildCount() > 1);
        assertEquals(Arrays.asList("113", "114", "115", "116", "117", "118"), ids(shown));

        tracks.getChildAt(0).findViewById(R.id.addButton).performClick();
        // The add button toggles: the first click adds 113 and shows ic_done, and the second
        // removes it and shows add_button again.
        AppStartTest.idleUntil(() -> iconOf(tracks, 0) == R.drawable.ic_done);
        assertTrue(AppSettings.getInstance().playlistTrackIds.contains("113"));
        tracks.getChildAt(0).findViewById(R.id.addButton).performClick();
        AppStartTest.idleUntil(() -> iconOf(tracks, 0) == R.drawable.add_button);
        assertFalse(AppSettings.getInstance().playlistTrackIds.contains("113"));

        // Position 3 holds the third track, index 2, because one non-track row sits before it.
        tracks.performItemClick(tracks.getChildAt(3), 3, 3); // the third track, after the ad row
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown.get(2), AppSettings.getInstance().currentTrack);

        // Home pops the genre's child fragment, which removes the track list and the up arrow.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, browseHost(activity).getChildFragmentManager().getBackStackEntryCount());
        assertNull(browseHost(activity).getView().findViewById(R.id.tracksListView));
        assertFalse(upShown(activity));

        // The second visit shows the kept tracks at once: no request to wait for.
        TracksResponse kept = AppSettings.getInstance().tracksResponseCache.get("pop");
        ListView again = openGenre(activity, 1);
        assertEquals(ids(kept.collection), ids(shown));
        assertTrue(again.getChildCount() > 1);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, browseHost(activity).getChildFragmentManager().getBackStackEntryCount());

        // A genre left before its tracks arrive only caches them: the genre open now keeps its list.
        ListView genreList = (ListView) activity.findViewById(R.id.browserListView);
        FragmentManager stack = browseHost(activity).getChildFragmentManager();
        // Genre 2 is opened and left before its response arrives. Genre 1 is then opened, and the
        // test waits for genre 2's late response to be cached; the shown list must still be genre
        // 1's tracks.
        genreList.performItemClick(genreList.getChildAt(2), 2, 2);
        stack.executePendingTransactions();
        stack.popBackStackImmediate();
        genreList.performItemClick(genreList.getChildAt(1), 1, 1);
        stack.executePendingTransactions();
        AppStartTest.idleUntil(() -> AppSettings.getInstance().tracksResponseCache.containsKey(genres.get(2).cacheKey));
        assertEquals(ids(kept.collection), ids(shown));

        // The host's view made again (as a pager does for a page it brings back) keeps its page.
        HostFragment host = browseHost(activity);
        // Detaching and reattaching destroys and rebuilds the host's view. The child back stack,
        // holding one entry, must survive that.
        activity.getSupportFragmentManager().beginTransaction().detach(host).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(host).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void savedArtworkIsReusedWithinTheHourAndFetchedAgainAfterIt() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        GenreList saved = new GenreList();
        for (Genre genre : settings.genres) {
            Genre copy = new Genre(genre.cacheKey, genre.genreKey, genre.genreTitle);
            copy.artworkUrl = "saved:" + genre.genreKey;
            saved.genres.add(copy);
        }
        // 59 minutes old, just inside the 60-minute window, so the saved artwork must be used as
        // it is.
        long savedAt = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(59);
        settings.prefsEditor.putString("browser_category_list", saved.serialize()).putLong("artwork_cache_time", savedAt).commit();

        start();
        AppStartTest.idleUntil(() -> settings.getLastActiveTrack() != null);
        // Waits a further 500 ms of looper time so that any artwork refetch would have had time to
        // land.
        long until = SystemClock.uptimeMillis() + 500;
        AppStartTest.idleUntil(() -> SystemClock.uptimeMillis() > until);
        for (Genre genre : settings.genres) assertEquals("saved:" + genre.genreKey, genre.artworkUrl);
        // An unchanged timestamp shows that no refetch happened.
        assertEquals(savedAt, settings.getArtworkCacheTime());
        controller.pause().stop().destroy();

        // 61 minutes old, past the window, so artwork must be fetched again.
        long staleAt = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61);
        settings.prefsEditor.putLong("artwork_cache_time", staleAt).commit();
        start();
        AppStartTest.idleUntil(() -> {
            for (Genre genre : settings.genres) if (!genre.artworkUrl.contains("/artwork/")) return false;
            return true;
        });
        // The new timestamp lies more than 60 minutes after staleAt, so it was set near the
        // present time.
        assertTrue(settings.getArtworkCacheTime() > staleAt + TimeUnit.MINUTES.toMillis(60));
        GenreList stored = GenreList.create(settings.prefs.getString("browser_category_list", null), GenreList.class);
        assertEquals(settings.genres.size(), stored.genres.size());
        assertEquals(settings.genres.get(3).artworkUrl, stored.genres.get(3).artworkUrl);
    }

    @Test
    public void pagesAppendWithoutBlockedTracksUntilTheLastAndAnEmptyGenreAsksForNone() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        // Remote config values are read from this private defaults map, so editing it changes what
        // the app sees. Pages of 2 with 114 and 116 blocked give 113, then 115, then 117 and 118.
        Map<String, String> config = ReflectionHelpers.getField(settings.remoteConfig, "defaults");
        config.put("scGenreResultsLimit", "2");
        config.put("blockedTracks", "114, 116");
        // An extra genre whose request returns no tracks, appended as the last row.
        settings.genres.add(new Genre("none", "none", "Nothing"));
        final MainActivity activity = start();
        final List<Track> shown = settings.trackList;

        final ListView pop = openGenre(activity, 1);
        // The first page, 113 and 114, shows only 113 because 114 is blocked.
        AppStartTest.idleUntil(() -> shown.size() == 1);
        assertEquals(Arrays.asList("113"), ids(shown));
        scrollToEnd(pop);
        AppStartTest.idleUntil(() -> shown.size() == 2);
        scrollToEnd(pop);
        AppStartTest.idleUntil(() -> shown.size() == 4);
        assertEquals(Arrays.asList("113", "115", "117", "118"), ids(shown));
        TracksResponse kept = settings.tracksResponseCache.get("pop");
        assertEquals(ids(shown), ids(kept.collection));
        // No next URL remains after the last page, so a further scroll asks for nothing.
        assertNull(kept.getNextUrl());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The last index is the genre appended above.
        final ListView none = openGenre(activity, settings.genres.size() - 1);
        AppStartTest.idleUntil(() -> settings.tracksResponseCache.containsKey("none"));
        assertEquals(0, shown.size());
        assertNull(settings.tracksResponseCache.get("none").getNextUrl());
        scrollToEnd(none);
        // A tap on the footer, the list's only row, reaches no track.
        View footer = none.getChildAt(0);
        // Taps the footer's vertical middle; DOWN at 0 ms and UP at 50 ms form a tap, not a long
        // press.
        float y = footer.getTop() + footer.getHeight() / 2f;
        none.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        none.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
        // A full second of idling gives any queued click handling time to run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(settings.currentTrack);
        assertEquals(0, shown.size());
    }
}
