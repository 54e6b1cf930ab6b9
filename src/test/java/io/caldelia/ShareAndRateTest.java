/*
 * Covers the share and rate prompts of MainActivity under Robolectric. These are the optional
 * share dialog from the toolbar, the forced share dialog that blocks adding or playing once a play
 * or playlist limit is reached, and the reward granted after the unlock delay. They also include
 * the rate dialog, which sends high ratings to the store and low ones to a feedback form, and the
 * stored feedback itself. Limits and labels come from the remote config, and counters are written
 * straight into shared preferences before each scenario. Dialogs are looked up by fragment tag
 * after idling the main looper, where fragment transactions run.
 */
package io.caldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Fragment.Dialog.OptionalShareDialogFragment;
import io.caldelia.Fragment.Dialog.RateDialog;
import io.caldelia.Fragment.Dialog.ShareDialogFragment;
import io.caldelia.Model.ShareOption;
import io.caldelia.Model.Track;
import io.caldelia.Util.AppSettings;

import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShareAndRateTest {
    /**
     * Captured in startApp before the activity starts, so stopApp can restore it.
     */
    private Thread.UncaughtExceptionHandler handler;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AppSettings settings;

    @Before
    public void startApp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        AppStartTest.freshSettings();
        AppStartTest.bindablePlayerService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settings = AppSettings.getInstance();
        // Runs the main-looper work that setup left pending.
        idle(0);
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private static Track track(String id, String title) {
        // The title is set after parsing, and each stream URL is registered with ShadowMediaPlayer
        // as 180000 ms long so that playing it can prepare.
        Track track = Track.create("{\"id\":\"" + id + "\",\"stream_url\":\"http://localhost:8089/tracks/" + id + "/stream\"}", Track.class);
        track.title = title;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getStreamUrl()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        return track;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Fragment tagged(String tag) {
        // Idles first so that pending fragment transactions are applied before the lookup.
        idle(0);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static List<String> labels(Fragment dialog) {
        ListView list = (ListView) dialog.getView().findViewById(R.id.listView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row of the dialog's list is a ShareOption, and the labels are read in list
            // order.
            labels.add(((ShareOption) list.getItemAtPosition(i)).label);
        }
        return labels;
    }

    private static void tapOption(Fragment dialog, int position) {
        ((ListView) dialog.getView().findViewById(R.id.listView)).performItemClick(null, position, position);
        idle(0);
    }

    private void setPlays(int plays) {
        // commit writes synchronously, so the app reads the new play count at once.
        settings.prefsEditor.putInt("total_tracks_played", plays).commit();
    }

    private Uri nextStarted() {
        idle(0);
        // Takes the next activity the app started; if none was started, getData on the null result
        // throws.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void toolbarShareOffersTheEnabledOptionsAndSharesWithoutReward() {
        settings.setCurrentTrack(track("101", "Rock & Roll Night"));
        shadowOf(activity).clickMenuItem(R.id.actionShare);

        // The toolbar share opens the optional kind of dialog.
        Fragment dialog = tagged("share");
        assertTrue(dialog instanceof OptionalShareDialogFragment);
        // Instagram is switched off in the remote config and not installed.
        assertEquals(Arrays.asList("Facebook", "Twitter"), labels(dialog));

        tapOption(dialog, 1);
        Uri tweet = nextStarted();
        // The tweet option opens a web link whose text names the track and whose url comes from
        // the remote config.
        assertEquals("www.twitter.com", tweet.getHost());
        assertEquals("I'm listening to Rock & Roll Night on AudioRave", tweet.getQueryParameter("text"));
        assertEquals(settings.remoteConfig.getString("twShareUrl"), tweet.getQueryParameter("url"));

        tapOption(dialog, 0);
        // The Facebook option starts for a result, with the configured share URL as its data.
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(settings.remoteConfig.getString("fbShareUrl"), facebook.getDataString());

        // Even 10 seconds later no share is recorded, because the optional dialog grants no
        // reward.
        idle(10);
        assertFalse(settings.hasSharedOrReviewed());
    }

    @Test
    public void forcedShareOnlyOnceAPlayOrPlaylistLimitIsReachedAndNeverAfterAShare() {
        List<Track> playlist = settings.getCurrentPlaylist().tracks;
        // Fills the playlist to one below the limit, so adding track 200 reaches the limit without
        // a prompt.
        for (int i = 1; i < settings.remoteConfig.getLong("totalPlaylistTracksLimit"); i++) {
            playlist.add(track("" + i, "T" + i));
        }
        activity.togglePlaylistTrack(track("200", "Added"));
        assertNull(tagged("share"));
        int full = playlist.size();
        assertEquals(settings.remoteConfig.getLong("totalPlaylistTracksLimit"), full);

        // One track past the limit opens a forced share dialog that cannot be cancelled, and the
        // playlist stays the same size.
        activity.togglePlaylistTrack(track("201", "Refused"));
        ShareDialogFragment forced = (ShareDialogFragment) tagged("share");
        assertFalse(forced.isCancelable());
        assertEquals(full, playlist.size());
        forced.dismiss();

        // With plays one below the play limit, the next play is allowed and brings the count up to
        // the limit.
        setPlays((int) settings.remoteConfig.getLong("totalPlaysLimit") - 1);
        Track last = track("300", "Last");
        activity.onTrackSelected(last);
        assertNull(tagged("share"));
        assertSame(last, settings.currentTrack);
        assertEquals(settings.remoteConfig.getLong("totalPlaysLimit"), settings.getTotalTracksPlayed());

        // At the limit, another play opens the forced dialog and leaves the last allowed track
        // current.
        activity.onTrackSelected(track("301", "Refused"));
        assertTrue(tagged("share") instanceof ShareDialogFragment);
        assertSame(last, settings.currentTrack);
        ((ShareDialogFragment) tagged("share")).dismiss();

        // Once a share is recorded in preferences, neither limit prompts again: the track plays
        // and the playlist grows one past its limit.
        settings.prefsEditor.putBoolean("shared_facebook", true).commit();
        Track after = track("302", "After");
        activity.onTrackSelected(after);
        activity.togglePlaylistTrack(after);
        assertNull(tagged("share"));
        assertSame(after, settings.currentTrack);
        assertEquals(full + 1, playlist.size());
    }

    @Test
    public void forcedShareRewardsAfterTheDelayAndClosesOnReturn() {
        settings.setCurrentTrack(track("101", "Night"));
        setPlays((int) settings.remoteConfig.getLong("totalPlaysLimit"));
        // The play count is already at the limit, so this play opens the forced dialog, which
        // offers Rate ahead of the social options.
        activity.onTrackSelected(track("102", "Refused"));
        Fragment forced = tagged("share");
        assertEquals(Arrays.asList("Rate", "Facebook", "Twitter"), labels(forced));

        tapOption(forced, 2);
        // The forced dialog's wording differs from the toolbar share, and it names the current
        // track, Night.
        assertEquals("Listening to Night on AudioRave", nextStarted().getQueryParameter("text"));
        tapOption(forced, 0);
        // The Rate option opens a link with the market scheme.
        assertEquals("market", nextStarted().getScheme());

        // One second short of the unlock delay, a pause and resume leaves the dialog in place and
        // grants nothing. The last second records both the tapped share and the review, and the
        // next resume closes the dialog.
        long delay = settings.remoteConfig.getLong("socialShareUnlockDelaySeconds");
        idle((int) delay - 1);
        controller.pause().resume();
        assertSame(forced, tagged("share"));
        assertFalse(settings.hasSharedOrReviewed());

        idle(1);
        assertTrue(settings.prefs.getBoolean("shared_twitter", false));
        assertTrue(settings.prefs.getBoolean("reviewed_app", false));
        controller.pause().resume();
        assertNull(tagged("share"));

        // After the reward, plays are no longer blocked.
        activity.onTrackSelected(track("103", "Free"));
        assertNull(tagged("share"));
    }

    private RatingBar rateDialogBar() {
        // Takes the newest dialog, asserts that it is showing, and returns its rating bar.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        return (RatingBar) rate.findViewById(R.id.ratingBar);
    }

    @Test
    public void rateDialogAfterItsPlayCountOnceAndTheRatingPicksStoreOrFeedback() {
        // One play short of the rate threshold no dialog appears; at the threshold the rate dialog
        // opens.
        setPlays((int) settings.remoteConfig.getLong("ratePlaysLimit") - 1);
        activity.onTrackSelected(track("101", "A"));
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());

        setPlays((int) settings.remoteConfig.getLong("ratePlaysLimit"));
        activity.onTrackSelected(track("102", "B"));
        idle(0);
        Dialog rate = ShadowDialog.getLatestDialog();
        // A rating at the upper bound closes the rate dialog and opens a store prompt, whose
        // positive button opens the market page.
        rateDialogBar().setRating(settings.remoteConfig.getLong("rUpperBound"));
        assertFalse(rate.isShowing());
        AlertDialog store = (AlertDialog) ShadowDialog.getLatestDialog();
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=io.audiorave", nextStarted().toString());

        // The rate dialog appears only once, so a later play leaves the store prompt as the latest
        // dialog.
        activity.onTrackSelected(track("103", "C"));
        idle(0);
        assertSame(store, ShadowDialog.getLatestDialog());

        // No store app: only the web page opens.
        String web = "https://play.google.com/store/apps/details?id=io.audiorave";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only a browser is registered for the web store link, and checkActivities makes
        // startActivity require a resolvable activity, so the market link fails and the web page
        // opens instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new RateDialog(activity).show();
        rateDialogBar().setRating(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(web, nextStarted().toString());

        new RateDialog(activity).show();
        // A rating one below the upper bound opens the feedback form fragment instead of the store
        // prompt.
        rateDialogBar().setRating(settings.remoteConfig.getLong("rUpperBound") - 1);
        assertTrue(tagged("feedback") instanceof RateDialog.FeedbackDialogFragment);
        assertNotSame(store, ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackIsStoredOnlyWithTextAndCancelCloses() throws Exception {
        // The added account supplies the email that the stored feedback carries in lower case.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("Jane.Doe@Example.com", "com.google"));
        new RateDialog.FeedbackDialogFragment().show(activity.getSupportFragmentManager(), "feedback");
        Fragment form = tagged("feedback");
        // The test reads the stored data back from this file, so the file not existing means
        // nothing was stored.
        File database = new File(activity.getFilesDir(), "firebase-database.json");

        // Submitting empty text keeps the form open and writes nothing.
        form.getView().findViewById(R.id.submitButton).performClick();
        assertSame(form, tagged("feedback"));
        assertFalse(database.exists());

        ((EditText) form.getView().findViewById(R.id.feedbackEditText)).setText("More genres please");
        form.getView().findViewById(R.id.submitButton).performClick();
        assertNull(tagged("feedback"));
        JsonObject stored;
        try (FileReader in = new FileReader(database)) {
            // Entries sit inside a feedback object, each under a generated key.
            stored = new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("feedback");
        }
        // Exactly one entry, under a 12-character key, holds the text, the package name, the app
        // version, the lower-cased account email, the Android release and a creation time within
        // the last minute.
        assertEquals(1, stored.size());
        Map.Entry<String, com.google.gson.JsonElement> entry = stored.entrySet().iterator().next();
        assertEquals(12, entry.getKey().length());
        JsonObject feedback = entry.getValue().getAsJsonObject();
        assertEquals("More genres please", feedback.get("content").getAsString());
        assertEquals("io.audiorave", feedback.get("packageName").getAsString());
        assertEquals("1.0.2", feedback.get("appVersion").getAsString());
        assertEquals("jane.doe@example.com", feedback.get("email").getAsString());
        assertEquals(Build.VERSION.RELEASE, feedback.get("androidVersion").getAsString());
        assertTrue(System.currentTimeMillis() - feedback.get("created").getAsLong() < 60000);

        new RateDialog.FeedbackDialogFragment().show(activity.getSupportFragmentManager(), "feedback");
        // Cancel closes the form without submitting.
        tagged("feedback").getView().findViewById(R.id.cancelButton).performClick();
        assertNull(tagged("feedback"));
    }
}
