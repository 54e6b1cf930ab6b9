/*
 * Drives the Related tab of MainActivity under Robolectric against a local track API server that
 * is started once for the class. It checks that playing a track loads the other tracks of its
 * genre, that scrolling appends pages sorted by plays and caches them per track, and how the
 * related-tracks client picks its endpoint. Each test starts from AppStartTest.freshSettings.
 * openRelatedTab must run before any helper that reads activity, related, fragment or list. Remote
 * config values are changed by writing into the defaults map, so config calls must come before the
 * code that reads those keys.
 */
package io.caldelia;

import static io.caldelia.AppStartTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;


import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Fragment.HostFragment;
import io.caldelia.Fragment.RelatedFragment;
import io.caldelia.Model.Command;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Model.MessageEventType;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;
import io.caldelia.Util.ApiClient;
import io.caldelia.Util.AppSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import trackapi.TrackApiServer;

/** The Related tab over the track API stand-in: catalogue genres hold 6 tracks, related = the genre's others. */
@RunWith(RobolectricTestRunner.class)
public class RelatedTracksTest {
    /**
     * Shared by every test in the class; the paging test stops the server and then restarts it
     * through startTrackApi, which reassigns this field.
     */
    private static TrackApiServer server;
    /**
     * Captured when the test instance is built, so tearDown can put the default handler back after
     * the activity has run.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View related;
    private RelatedFragment fragment;
    private ListView list;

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
        AppStartTest.freshSettings();
    }

    @After
    public void tearDown() {
        // The controller is null in tests that never open the tab, such as the endpoint test, so
        // there is nothing to shut down then.
        if (controller != null) controller.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private static void config(String key, String value) {
        // Reaches the defaults map by reflection and changes it in place, so later reads of key in
        // this test see value.
        Map<String, String> values = ReflectionHelpers.getField(AppSettings.getInstance().remoteConfig, "defaults");
        values.put(key, value);
    }

    private static Track track(String id) {
        // Builds a minimal track whose title is T plus the id (101 gives T101) and whose stream
        // URL points at port 8089 of the local server.
        return Track.create("{\"id\":\"" + id + "\",\"title\":\"T" + id + "\",\"stream_url\":\"http://localhost:8089/tracks/" + id + "/stream\"}", Track.class);
    }

    /** Starts the app with the player bound and opens the Related tab. */
    private void openRelatedTab() throws Exception {
        // Binding is arranged before setup so the activity's service connection can complete;
        // idleUntil then waits until the activity holds the service.
        AppStartTest.bindablePlayerService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppStartTest.idleUntil(() -> activity.getPlayerService() != null);
        activity.findViewById(R.id.tab_related).performClick();
        // Idling lets the tab switch and fragment attachment run before the fragments are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Scans the attached fragments for the HostFragment that hosts a RelatedFragment; if none
        // matches, related stays null and the list lookup below throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HostFragment && ((HostFragment) f).getHostedFragment() instanceof RelatedFragment) {
                fragment = (RelatedFragment) ((HostFragment) f).getHostedFragment();
                related = fragment.getView();
            }
        }
        list = (ListView) related.findViewById(R.id.relatedListView);
    }

    private List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        // Skips header and footer rows. For example, with 1 header, 1 footer and 8 rows, positions
        // 1 to 6 are scanned.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Track) { // rows between are native ads
                ids.add(((Track) list.getItemAtPosition(i)).getId());
            }
        }
        return ids;
    }

    private void playAndWait(Track track, int shown) throws Exception {
        activity.onTrackSelected(track);
        // Waits for both the expected row count and a hidden progress bar, so callers see a
        // finished load rather than rows left from the previous track.
        AppStartTest.idleUntil(() -> shownIds().size() == shown && related.findViewById(R.id.progressBarContainer).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) related.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        related.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void relatedTabShowsNowPlayingLoadsItsRelatedTracksAndPlaysFromThem() throws Exception {
        openRelatedTab();
        // Opening the tab leaves the activity at pager position 3.
        assertEquals(3, activity.getCurrentPosition());
        assertEquals(View.GONE, related.findViewById(R.id.addButton).getVisibility());
        assertEquals(View.GONE, related.findViewById(R.id.shareButton).getVisibility());
        // Nothing has played yet, so no related query has run: there is no stored response, the
        // list is empty and both buttons are hidden.
        assertNull(AppSettings.getInstance().relatedResponse);
        assertEquals(0, shownIds().size());

        // Playing while another tab is shown does not start the related query; the query starts
        // only when the Related tab is shown again, as the visible progress bar proves.
        activity.findViewById(R.id.tab_browse).performClick();
        activity.onTrackSelected(track("101"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppSettings.getInstance().relatedResponse);
        activity.findViewById(R.id.tab_related).performClick();
        assertEquals(View.VISIBLE, related.findViewById(R.id.progressBarContainer).getVisibility());
        // Track 101's genre holds six tracks, so the five others, 102 to 106, come back.
        AppStartTest.idleUntil(() -> shownIds().size() == 5 && list.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("102", "103", "104", "105", "106"), shownIds());
        assertEquals("T101", text(R.id.trackTitle));
        assertEquals(View.VISIBLE, related.findViewById(R.id.shareButton).getVisibility());

        // An ad row precedes the third track, so position headerCount + 3 lands on track 104
        // rather than on 105.
        list.performItemClick(null, list.getHeaderViewsCount() + 3, 0); // the third track, after the ad row
        AppStartTest.idleUntil(() -> "104".equals(AppSettings.getInstance().currentTrack.getId()));
        assertEquals("Back Porch Beats", text(R.id.trackTitle));
        assertEquals("Marlo Vance", text(R.id.trackArtist));
        // Playing from the list keeps both the list and the stored response, which still belongs
        // to 101, instead of loading the related tracks of 104.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("102", "103", "104", "105", "106"), shownIds());
        assertEquals("101", AppSettings.getInstance().relatedResponse.track.getId());

        // The add button toggles: the first tap puts 104 into the playlist ids and the second tap
        // takes it out.
        click(R.id.addButton);
        assertTrue(AppSettings.getInstance().playlistTrackIds.contains("104"));
        click(R.id.addButton);
        assertFalse(AppSettings.getInstance().playlistTrackIds.contains("104"));
        click(R.id.shareButton);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("share"));

        // a query that gets no tracks back still ends
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedQueryStarted));
        // Calls the callback directly with a null result after a start event, to show that the
        // progress bar is hidden and the list is shown even when no tracks arrive.
        fragment.new RelatedTracksCallback(AppSettings.getInstance().currentTrack).onTracksLoaded(null);
        assertEquals(View.GONE, related.findViewById(R.id.progressBarContainer).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    private static TracksResponse related(Track track) throws Exception {
        // The one-element array lets the anonymous callback hand its result out; idleUntil polls
        // until it is filled, and fails if it never is.
        final TracksResponse[] got = new TracksResponse[1];
        ApiClient.SoundCloudClient.getRelatedTracks(track, null, null, null, new Command<TracksResponse>() {
            @Override
            public void execute(TracksResponse response) {
                got[0] = response;
            }
        });
        AppStartTest.idleUntil(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void endpointIsStationsForZeroElseTheWebApiAndAnEmptyStationFallsBackToTrending() throws Exception {
        // A limit of 2 trims each web API page to two tracks.
        config("relatedQueryParams", "{\"limit\":2}");
        // Method 1 selects the web API, which pages through a next URL; the unknown track 999 gets
        // an empty list there.
        config("relatedEndpointMethod", "1");
        TracksResponse web = related(track("101"));
        assertEquals(Arrays.asList("102", "103"), ids(web.collection));
        assertTrue(web.getNextUrl().contains("/api-v2/tracks/101/related"));
        assertEquals(0, related(track("999")).collection.size());

        // Method 0 selects the station source, which returns the whole genre in a single response
        // with no next URL, despite the limit of 2.
        config("relatedEndpointMethod", "0");
        TracksResponse station = related(track("101"));
        assertEquals(Arrays.asList("102", "103", "104", "105", "106"), ids(station.collection));
        assertNull(station.getNextUrl());

        // An empty station result falls back to the top charts, so both lists must hold the same
        // ids.
        final TracksResponse[] charts = new TracksResponse[1];
        ApiClient.SoundCloudClient.getTopCharts(response -> charts[0] = response);
        AppStartTest.idleUntil(() -> charts[0] != null);
        assertEquals(ids(charts[0].collection), ids(related(track("999")).collection));
    }

    /** What a forward scroll near the end of the list reports to its scroll listener. */
    private void scrollToEnd() throws Exception {
        // Reads the list's private scroll listener by reflection. The two onScroll calls move the
        // end of the visible range from count - 1 to count; with 5 rows that is (0, 4, 5) and then
        // (1, 4, 5).
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(list);
        listener.onScroll(list, 0, list.getCount() - 1, list.getCount());
        listener.onScroll(list, 1, list.getCount() - 1, list.getCount());
    }

    @Test
    public void nextPagesAppendSortedByPlaysAndEachTrackKeepsItsPagesWithoutARequest() throws Exception {
        // A limit of 3 makes each page three tracks long, and sortByPlayCount orders each appended
        // page with the higher play count first.
        config("relatedQueryParams", "{\"limit\":3,\"sortByPlayCount\":true}");
        openRelatedTab();
        playAndWait(track("101"), 3);
        assertEquals(Arrays.asList("102", "103", "104"), shownIds());

        scrollToEnd();
        AppStartTest.idleUntil(() -> shownIds().size() == 5);
        // Page two is 105 (22779 plays) and 106 (578089 plays): sorted by plays.
        assertEquals(Arrays.asList("102", "103", "104", "106", "105"), shownIds());
        // The cache keyed by track id holds the same merged list that the tab shows.
        TracksResponse cached = AppSettings.getInstance().relatedResponseCache.get("101");
        assertEquals(shownIds(), ids(cached.collection));
        // Scrolling again after the last page adds nothing, so the list stays at five.
        scrollToEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, shownIds().size());

        // Track 107 belongs to another genre, so its related tracks are 108 to 110.
        playAndWait(track("107"), 3);
        assertEquals(Arrays.asList("108", "109", "110"), shownIds());

        // With the server stopped, replaying 101 can only be served from the cache; assertSame
        // shows that the very cached response object is reused.
        server.stop();
        try {
            activity.onTrackSelected(track("101"));
            assertEquals(Arrays.asList("102", "103", "104", "106", "105"), shownIds());
            assertSame(cached, AppSettings.getInstance().relatedResponse.response);
            assertEquals(View.VISIBLE, list.getVisibility());
        } finally {
            // Restarts the server so later tests in the class still have one; this also reassigns
            // the static field.
            startTrackApi();
        }
    }
}
