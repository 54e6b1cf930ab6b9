/*
 * Starts MainActivity under Robolectric against a local track API server. It checks the top
 * notification, the web notice, the toolbar menu, the browse back stack, and the banner and
 * interstitial rules. Tests change remote config by writing into the defaults map of AppSettings'
 * remote config, normally before start() builds the activity. Each test begins from fresh settings
 * with the main looper idled. Afterwards the activity is torn down and the default uncaught
 * exception handler captured beforehand is put back.
 */
package io.caldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.mopub.mobileads.MoPubView;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Activity.WebViewActivity;
import io.caldelia.Fragment.Dialog.OptionalShareDialogFragment;
import io.caldelia.Fragment.HostFragment;
import io.caldelia.Model.Track;
import io.caldelia.Model.WebNotification;
import io.caldelia.Util.AppSettings;

import java.util.Collections;
import java.util.Map;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import trackapi.TrackApiServer;

/** The top notification, the web notice, the toolbar menu and the ad rules, on the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsMenuTest {

    /**
     * Shared by all tests in the class; started once before them and stopped after the last.
     */
    private static TrackApiServer server;
    private Thread.UncaughtExceptionHandler crashHandler;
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
        // Captured so finish() can restore it whatever the test left installed.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        AppStartTest.freshSettings();
        // Creates the settings singleton on the fresh settings before the looper is idled.
        AppSettings.getInstance();
        // the remote-config fetch completes before the activity starts
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void finish() {
        // controller stays null when a test never reached start(), and then there is no activity
        // to tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    private static void config(String key, String value) {
        // Reads the remote config's defaults map by reflection. A value put there changes that key
        // for later reads, including after the activity has started.
        Map<String, String> values = ReflectionHelpers.getField(AppSettings.getInstance().remoteConfig, "defaults");
        values.put(key, value);
    }

    private MainActivity start() {
        // The player service is made bindable before setup, and the looper is idled afterwards so
        // work posted during startup has run before the test inspects the activity.
        AppStartTest.bindablePlayerService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static int plays() {
        return AppSettings.getInstance().getInterstitialPlayCount();
    }

    private static View mainBanner(MainActivity activity, int id) {
        return activity.findViewById(R.id.adContainer).findViewById(id);
    }

    private static View pageView(MainActivity activity, int page, int id) {
        // Pager pages are found under the tag android:switcher:<pager id>:<position>. Each is a
        // HostFragment whose hosted fragment holds the page's views.
        Fragment hosted = ((HostFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page)).getHostedFragment();
        return hosted.getView().findViewById(id);
    }

    private static void tab(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheNotificationAndTheBannerAndEveryFifthPlayShowsAnInterstitial() {
        // The __N__ marker in the message is expected to show as a line break in the bar.
        config("notification", "{\"message\":\"New tracks__N__every day\",\"url\":\"http://localhost:8089/news\"}");
        MainActivity activity = start();

        TextView bar = (TextView) activity.findViewById(R.id.notification);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("New tracks\nevery day", bar.getText().toString());
        bar.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost:8089/news", opened.getDataString());

        // MoPub is the default banner: visible and holding one child, while the AerServ banner is
        // gone.
        MoPubView banner = (MoPubView) mainBanner(activity, R.id.mopubView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        assertEquals(View.GONE, mainBanner(activity, R.id.aerserv_banner).getVisibility());

        // Four plays raise the count to 4 with no dialog. The fifth shows the interstitial dialog
        // and resets the count to 0.
        for (int i = 1; i <= 4; i++) {
            activity.play();
        }
        assertEquals(4, plays());
        assertNull(ShadowDialog.getLatestDialog());
        activity.play();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, plays());
    }

    @Test
    public void aHiddenBannerIsNotSetUpAtStartWithTheConfigAlreadyFetched() {
        // With hideBannerAds already true when the activity starts, the MoPub view never gets a
        // child.
        config("hideBannerAds", "true");
        MainActivity activity = start();
        assertEquals(0, ((MoPubView) mainBanner(activity, R.id.mopubView)).getChildCount());
    }

    @Test
    public void webNoticeOpensAtResumeUntilClosedAndARepeatingOneAgainWhileConfigFlagIsOff() {
        // A notice that allows closing is opened at resume and opened again on each resume until
        // it is closed.
        config("webNotification", "{\"url\":\"http://localhost:8089/notice\",\"key\":\"launch\",\"allowClose\":true}");
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.notification).getVisibility());

        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shown.getComponent().getClassName());
        WebNotification notice = WebNotification.create(shown.getStringExtra("notification"), WebNotification.class);
        assertEquals("http://localhost:8089/notice", notice.url);

        controller.pause().resume();
        assertNotNull("not closed yet: shown again", shadowOf(activity).getNextStartedActivity());

        // Closes the notice through a WebViewActivity built from the shown intent, after which
        // resume opens nothing.
        Robolectric.buildActivity(WebViewActivity.class, shown).setup().get().findViewById(R.id.closeButton).performClick();
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A repeating notice with the same key opens again despite the earlier close, until
        // configFlag is set on the settings.
        config("webNotification", "{\"url\":\"http://localhost:8089/notice\",\"key\":\"launch\",\"repeat\":true}");
        controller.pause().resume();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        AppSettings.getInstance().configFlag = true;
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuChoicesAndUpAndBackOnTheBrowseStack() {
        MainActivity activity = start();
        // The menu belongs to the toolbar on page 0, not to the activity.
        Menu menu = ((Toolbar) pageView(activity, 0, R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.actionRemoveAds));

        menu.performIdentifierAction(R.id.actionTerms, 0);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        WebNotification page = WebNotification.create(terms.getStringExtra("notification"), WebNotification.class);
        assertEquals(AppSettings.getInstance().remoteConfig.getString("termsUrl"), page.url);
        // The terms page takes its URL from the termsUrl config value and can always be closed.
        assertTrue(page.allowClose);

        menu.performIdentifierAction(R.id.actionRemoveAds, 0);
        boolean counted = false;
        // The remove-ads choice is checked by scanning logs tagged GoogleAnalytics for the event
        // text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            counted |= item.msg.contains("Remove Ads Tapped");
        }
        assertTrue(counted);

        menu.performIdentifierAction(R.id.actionShare, 0);
        // The share dialog is added as a fragment, so the looper must idle before it can be found
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("share") instanceof OptionalShareDialogFragment);

        config("hideRemoveAds", "true");
        // Invalidating and idling rebuilds the menu with hideRemoveAds on. The menu is then
        // fetched again, because the rebuilt toolbar menu is the one that reflects the change.
        activity.supportInvalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        menu = ((Toolbar) pageView(activity, 0, R.id.toolbar)).getMenu();
        assertNull(menu.findItem(R.id.actionRemoveAds));
        assertNotNull(menu.findItem(R.id.actionTerms));

        HostFragment browse = (HostFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        // Selecting a genre pushes one entry onto the browse page's child back stack and turns on
        // the up indicator. Home pops it and turns the indicator off.
        activity.onGenreSelected(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, browse.getChildFragmentManager().getBackStackEntryCount());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, browse.getChildFragmentManager().getBackStackEntryCount());
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // The first back pops the child stack. Only a second back, with the stack empty, finishes
        // the activity.
        activity.onGenreSelected(2);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, browse.getChildFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playsCountUnlessHiddenOrNotOnPlayAndTheInterstitialLoadsOnePlayEarly() throws Exception {
        // With interstitialOnPlay off, play() leaves the count at 0, while track selection still
        // counts.
        config("interstitialOnPlay", "false");
        MainActivity activity = start();
        activity.play();
        assertEquals(0, plays());

        Track track = Track.create("{\"id\":\"7\",\"title\":\"Seven\"}", Track.class);
        for (int i = 1; i <= 3; i++) {
            activity.onTrackSelected(track);
        }
        assertEquals(3, plays());
        // No interstitial object exists after three selections. The fourth creates one that is
        // ready, still without showing a dialog.
        assertNull(ReflectionHelpers.getField(activity, "mopubInterstitial"));
        activity.onTrackSelected(track);
        assertTrue(ReflectionHelpers.<com.mopub.mobileads.MoPubInterstitial>getField(activity, "mopubInterstitial").isReady());
        assertNull(ShadowDialog.getLatestDialog());

        config("hideInterstitialAds", "true");
        // With hideInterstitialAds on, a further selection leaves the count at 4.
        activity.onTrackSelected(track);
        assertEquals(4, plays());

        // a failed banner hides
        MoPubView banner = (MoPubView) mainBanner(activity, R.id.mopubView);
        // The activity's banner listener is read by reflection and called with a null error code.
        ReflectionHelpers.<MoPubView.BannerAdListener>getField(activity, "mopubBannerListener").onBannerFailed(banner, null);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aerServSwitchTakesTheBannersAndTheInterstitial() {
        config("useAerServ", "true");
        MainActivity activity = start();
        ViewGroup banner = (ViewGroup) mainBanner(activity, R.id.aerserv_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        assertEquals(View.GONE, mainBanner(activity, R.id.mopubView).getVisibility());

        for (int i = 1; i <= 4; i++) {
            activity.play();
        }
        // After four plays the AerServ interstitial is ready. The fifth shows it, resets the count
        // and clears the ready flag.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "interstitialReady"));
        assertNull(ShadowDialog.getLatestDialog());
        activity.play();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, plays());
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "interstitialReady"));

        // Opening the playlist tab also fills that page's AerServ banner with one child.
        tab(activity, R.id.tab_playlist);
        assertEquals(1, ((ViewGroup) pageView(activity, 2, R.id.aerServBanner)).getChildCount());

        // An AD_FAILED event, once the looper idles, hides both the main banner and its whole
        // container.
        ReflectionHelpers.<AerServEventListener>getField(activity, "aerServBannerListener")
                .onAerServEvent(AerServEvent.AD_FAILED, Collections.emptyList());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
    }

    @Test
    public void mrectBannersLoadOnlyOnTheirTabAndAgainOnlyAfterTheRefreshInterval() {
        MainActivity activity = start();
        // Pages 1 and 2 have their own MoPub views, which stay empty until their tab is opened.
        ViewGroup search = (ViewGroup) pageView(activity, 1, R.id.mopubView);
        ViewGroup playlist = (ViewGroup) pageView(activity, 2, R.id.mopubView);
        assertEquals(0, search.getChildCount());
        assertEquals(0, playlist.getChildCount());

        tab(activity, R.id.tab_playlist);
        assertEquals(1, playlist.getChildCount());
        assertEquals(0, search.getChildCount());
        View playlistAd = playlist.getChildAt(0);
        tab(activity, R.id.tab_browse);
        tab(activity, R.id.tab_playlist);
        // Returning to a tab keeps its loaded ad: the same child view is still there.
        assertSame(playlistAd, playlist.getChildAt(0));

        tab(activity, R.id.tab_search);
        assertEquals(1, search.getChildCount());
        View searchAd = search.getChildAt(0);
        tab(activity, R.id.tab_playlist);
        tab(activity, R.id.tab_search);
        assertSame(searchAd, search.getChildAt(0));
        assertSame(playlistAd, playlist.getChildAt(0));

        // Backdates the shared last-load time by the refresh interval (config seconds times 1000)
        // plus one second, so the next tab opening loads a new ad. It is backdated again before
        // the search tab so that tab reloads as well.
        long interval = AppSettings.getInstance().remoteConfig.getLong("mrecAdRefreshSeconds") * 1000L;
        AppSettings.getInstance().prefsEditor.putLong("mrect_ad_last_loaded", System.currentTimeMillis() - interval - 1000).apply();
        tab(activity, R.id.tab_playlist);
        assertNotSame(playlistAd, playlist.getChildAt(0));
        AppSettings.getInstance().prefsEditor.putLong("mrect_ad_last_loaded", System.currentTimeMillis() - interval - 1000).apply();
        tab(activity, R.id.tab_search);
        assertNotSame(searchAd, search.getChildAt(0));
    }
}
