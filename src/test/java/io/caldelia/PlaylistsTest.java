/*
 * Robolectric UI tests of the Playlist tab. Each test seeds the current playlist, starts
 * MainActivity, switches to the Playlist tab and finds the PlaylistsFragment inside its
 * HostFragment. It then works the track list, the rename dialog on the title, the playlists menu
 * dialog and backup/restore, checking AppSettings and the views after each main-looper idle. Touch
 * steps dispatch real motion events and draw a frame after each one, so drag and swipe handling
 * runs as on a screen. Backups are checked as files under the app's files dir, and tearDown
 * destroys any activity left running and restores the uncaught-exception handler.
 */
package io.caldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Adapter.RecyclerListAdapter;
import io.caldelia.Fragment.Dialog.EditPlaylistsDialogFragment;
import io.caldelia.Fragment.HostFragment;
import io.caldelia.Fragment.PlaylistsFragment;
import io.caldelia.Model.Playlist;
import io.caldelia.Model.Track;
import io.caldelia.Util.AppSettings;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * Saved in setUp and restored in tearDown, so a default handler set during one test does not
     * carry over.
     */
    private Thread.UncaughtExceptionHandler handler;
    /**
     * Set to null by a test that destroys the activity itself, so tearDown does not destroy it
     * twice.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Found in startOnPlaylistTab; the view helpers below read from it.
     */
    private PlaylistsFragment fragment;

    @BeforeClass
    public static void startTrackApi() throws Exception {
        // Starts the shared track API once for the class; the returned handle is not kept here.
        AppStartTest.startTrackApi();
    }

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        AppStartTest.freshSettings();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private static Track track(String id) {
        // A minimal track JSON: track("101") has title "T101" and a stream URL on localhost:8089
        // ending in /tracks/101/stream.
        return Track.create("{\"id\":\"" + id + "\",\"title\":\"T" + id + "\",\"stream_url\":\"http://localhost:8089/tracks/" + id + "/stream\"}", Track.class);
    }

    private static List<Track> tracks() {
        // The current playlist's live list, so a test sees each move and removal as it happens.
        return AppSettings.getInstance().getCurrentPlaylist().tracks;
    }

    /** Starts the app with the current playlist holding the given tracks, on the Playlist tab. */
    private void startOnPlaylistTab(String... ids) {
        // Tracks are added before the activity starts, so the tab opens already showing them.
        for (String id : ids) {
            AppSettings.getInstance().addTrackToPlaylist(track(id));
        }
        AppStartTest.bindablePlayerService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_playlist).performClick();
        idle();
        // Each tab's fragment sits inside a HostFragment; if several hosts hold a
        // PlaylistsFragment, the last one found is kept.
        for (Fragment host : controller.get().getSupportFragmentManager().getFragments()) {
            if (host instanceof HostFragment && ((HostFragment) host).getHostedFragment() instanceof PlaylistsFragment) {
                fragment = (PlaylistsFragment) ((HostFragment) host).getHostedFragment();
            }
        }
        // The Playlist tab is position 2.
        assertEquals(2, controller.get().getCurrentPosition());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView trackList() {
        return (RecyclerView) fragment.getView().findViewById(R.id.playlistTracksRecyclerView);
    }

    private TextView title() {
        return (TextView) fragment.getView().findViewById(R.id.toolbar_title);
    }

    private View banner() {
        return fragment.getView().findViewById(R.id.mopubView);
    }

    private EditPlaylistsDialogFragment openPlaylistsMenu() {
        ((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionPlaylistsMenu, 0);
        idle();
        // The menu dialog is shown under the tag "dialog"; the lookup returns null once it has
        // closed.
        return (EditPlaylistsDialogFragment) fragment.getFragmentManager().findFragmentByTag("dialog");
    }

    private static void tap(EditPlaylistsDialogFragment menu, int id) {
        menu.getDialog().findViewById(id).performClick();
        idle();
    }

    private static EditText renameField(AlertDialog rename) {
        // The EditText is the first child of the first child of the rename dialog's custom
        // container; any change to that layout breaks this lookup.
        return (EditText) ((ViewGroup) ((ViewGroup) rename.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
    }

    private static AlertDialog latestAlert() {
        // The cast fails if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void playlistTabPlaysATappedTrackRenamesAndSwitchesToANewPlaylist() {
        startOnPlaylistTab("101", "102", "103");
        assertEquals("My Playlist", title().getText().toString());
        // Three tracks give four items, since the adapter has one row beyond the tracks; an empty
        // playlist still shows one.
        assertEquals(4, trackList().getAdapter().getItemCount());
        // The banner stays hidden while the playlist holds tracks and shows once it is empty.
        assertEquals(View.GONE, banner().getVisibility());

        // Adapter position 1 is track 102, so it becomes the current track at playlist index 1.
        trackList().findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(1, AppSettings.getInstance().playlistTrackIndex);
        assertEquals("102", AppSettings.getInstance().currentTrack.getId());
        TextView playing = (TextView) trackList().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.trackTitle);
        // The playing row's title is tinted with textAccent.
        assertEquals(controller.get().getResources().getColor(R.color.textAccent), playing.getCurrentTextColor());

        title().performClick();
        idle();
        AlertDialog rename = latestAlert();
        renameField(rename).setText("Road trip");
        // The negative button discards the typed name.
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("My Playlist", title().getText().toString());
        title().performClick();
        idle();
        rename = latestAlert();
        renameField(rename).setText("Road trip");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Road trip", title().getText().toString());
        assertEquals("Road trip", AppSettings.getInstance().getCurrentPlaylist().title);

        EditPlaylistsDialogFragment menu = openPlaylistsMenu();
        EditText name = (EditText) menu.getDialog().findViewById(R.id.newPlaylistEditText);
        name.setText("Work");
        // A typed digit neither submits nor closes the menu.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
        idle();
        assertSame("a typed 9 is part of the name", menu, fragment.getFragmentManager().findFragmentByTag("dialog"));
        name.setText("Workout");
        // Done on the keyboard creates "Workout", switches to it and closes the menu.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertNull(fragment.getFragmentManager().findFragmentByTag("dialog"));
        assertEquals("Workout", title().getText().toString());
        assertEquals(0, tracks().size());
        assertEquals(1, trackList().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, banner().getVisibility());

        // Adds to the current playlist, now "Workout", and the list grows from one item to two.
        controller.get().togglePlaylistTrack(track("104"));
        idle();
        assertEquals(2, trackList().getAdapter().getItemCount());

        controller.pause().stop().destroy();
        controller = null;
        // After the activity is gone, settings are set up again; the asserts show the rename, the
        // earlier playlist's tracks and the added track were all kept.
        AppStartTest.freshSettings();
        assertEquals("Road trip", AppSettings.getInstance().playlists.get(0).title);
        assertEquals("102", AppSettings.getInstance().playlists.get(0).tracks.get(1).getId());
        assertEquals("104", AppSettings.getInstance().getCurrentPlaylist().tracks.get(0).getId());
    }

    private void assertPlaying(String id) {
        // Fails with an exception if the index is -1.
        assertEquals(id, tracks().get(AppSettings.getInstance().playlistTrackIndex).getId());
    }

    @Test
    public void playingIndexFollowsMovesAndRemovalsAndTheMenuSelectsOrCreates() {
        startOnPlaylistTab("10", "11", "12", "13", "14", "15");
        AppSettings.getInstance().setPlaylistTrackIndex(3);
        RecyclerListAdapter adapter = (RecyclerListAdapter) trackList().getAdapter();

        // Trace from [10..15] playing index 3: (3,2) gives [10,11,13,12,...] index 2; (1,2) gives
        // [10,13,11,12,...] index 1; (2,1) restores index 2.
        adapter.onItemMove(3, 2);
        assertPlaying("13");
        adapter.onItemMove(1, 2);
        assertPlaying("13");
        adapter.onItemMove(2, 1);
        assertPlaying("13");
        assertEquals(2, AppSettings.getInstance().playlistTrackIndex);

        // Removing 14, past the playing row, keeps index 2; removing 10 at 0 makes it 1; removing
        // the playing 13 at 1 makes it 0.
        adapter.onItemDismiss(4);
        assertPlaying("13");
        adapter.onItemDismiss(0);
        assertPlaying("13");
        adapter.onItemDismiss(1);
        assertEquals(0, AppSettings.getInstance().playlistTrackIndex);
        // Only three tracks remain, so position 3 is the extra row and dismissing it removes no
        // track.
        adapter.onItemDismiss(3);
        assertEquals(3, tracks().size());
        assertEquals(View.GONE, banner().getVisibility());
        adapter.onItemDismiss(2);
        adapter.onItemDismiss(1);
        assertEquals(1, tracks().size());
        // Trimmed to one track, the banner shows again.
        assertEquals(View.VISIBLE, banner().getVisibility());

        Playlist first = AppSettings.getInstance().getCurrentPlaylist();
        AppSettings.getInstance().createPlaylist("Second");
        AppSettings.getInstance().setPlaylistsIndex(1);
        // Selecting a playlist from the menu must reset this out-of-range track index to 0.
        AppSettings.getInstance().setPlaylistTrackIndex(5);
        EditPlaylistsDialogFragment menu = openPlaylistsMenu();
        RecyclerView rows = (RecyclerView) menu.getDialog().findViewById(R.id.playlistsRecyclerView);
        // Row 0 is the first playlist; tapping it selects it and closes the menu.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertSame(first, AppSettings.getInstance().getCurrentPlaylist());
        assertEquals(0, AppSettings.getInstance().playlistTrackIndex);
        assertEquals("My Playlist", title().getText().toString());
        assertNull(fragment.getFragmentManager().findFragmentByTag("dialog"));

        menu = openPlaylistsMenu();
        EditText name = (EditText) menu.getDialog().findViewById(R.id.newPlaylistEditText);
        name.setText("Chill");
        // Enter in the name field also creates and selects a new playlist, giving three in all.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(3, AppSettings.getInstance().playlists.size());
        assertEquals("Chill", AppSettings.getInstance().getCurrentPlaylist().title);
        assertEquals("Chill", title().getText().toString());
    }

    /** One touch step on the track list, then a frame: the list lays out and draws as a screen does. */
    private void touch(long downTime, int action, float x, float y) {
        RecyclerView list = trackList();
        // Every step of one gesture shares its downTime, while the event time is taken fresh at
        // each step.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Draws onto a bitmap the size of the list, so whatever the list does while drawing also
        // runs.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Issue 21: a real drag by the handle, then a real swipe of the playing first row and a resume. */
    @Test
    @Config(qualifiers = "h800dp") // room for the dragged row, so the list does not scroll under it
    public void aDragCarriesTheRowAsFarAsTheFingerAndASwipedPlayingFirstRowKeepsResumesWorking() {
        startOnPlaylistTab("101", "102", "103", "104", "105");
        // Plays 101, which sits at index 0.
        trackList().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        View row = trackList().findViewHolderForAdapterPosition(0).itemView;
        View handle = row.findViewById(R.id.handleView);
        // The handle's centre in list coordinates; x uses only the handle's own offset, which
        // assumes the row starts at the list's left edge.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // Thirteen steps of a quarter row each carry the finger 3.25 rows down, so 101 lands at
        // index 3 and the playing index follows it there.
        for (int step = 1; step <= 13; step++) touch(down, MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 4f);
        touch(down, MotionEvent.ACTION_UP, x, y + 13 * row.getHeight() / 4f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("102", "103", "104", "101", "105"), AppStartTest.ids(tracks()));
        assertPlaying("101");
        assertEquals(View.GONE, banner().getVisibility());

        // Plays 102, now first at index 0.
        trackList().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        row = trackList().findViewHolderForAdapterPosition(0).itemView;
        x = row.getWidth() / 3f; // on the row, off its handle
        y = row.getTop() + row.getHeight() / 2f;
        down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // x moves through 1.5, 2, 2.5 and 3 times a third of the row, ending at its full width, a
        // swipe that removes 102.
        for (int step = 1; step <= 4; step++) touch(down, MotionEvent.ACTION_MOVE, x * (1 + step / 2f), y);
        touch(down, MotionEvent.ACTION_UP, x * 3, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("103", "104", "101", "105"), AppStartTest.ids(tracks()));
        // Removing the playing first row leaves the index at -1.
        assertEquals(-1, AppSettings.getInstance().playlistTrackIndex);
        // Resuming with index -1 must not throw.
        controller.pause().resume();
        idle();
    }

    private File backupOf(String email) {
        Application app = RuntimeEnvironment.getApplication();
        // The backup is named by the Base64 of the email with no line wrap; the test passes the
        // account's email in lower case.
        return new File(app.getFilesDir(), "firebase-storage/playlists/" + Base64.encodeToString(email.getBytes(), Base64.NO_WRAP) + ".txt");
    }

    private static void addGoogleAccount() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("Me@Example.com", "com.google"));
    }

    @Test
    public void backupRestoresOnYesAndKeepsLocalPlaylistsOnNo() throws Exception {
        addGoogleAccount();
        startOnPlaylistTab("101", "102");
        AppSettings.getInstance().createPlaylist("Second");
        // A second playlist with one track, so the backup holds two playlists and three songs.
        AppSettings.getInstance().playlists.get(1).tracks.add(track("103"));
        EditPlaylistsDialogFragment menu = openPlaylistsMenu();

        tap(menu, R.id.save);
        AppStartTest.idleUntil(() -> "Playlists successfully backed up!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backupOf("me@example.com").isFile());
        // No log line may contain the lowercased email.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("me@example.com"));

        List<Playlist> playlists = AppSettings.getInstance().playlists;
        // Empties the same list object that is asserted below, so the restore's effect shows in
        // it.
        playlists.clear();
        AppSettings.getInstance().createPlaylist("Local");
        tap(menu, R.id.restore);
        AppStartTest.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = latestAlert();
        assertEquals("2 playlists and 3 songs found", ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        // No keeps the local playlists.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, playlists.size());
        assertEquals("Local", playlists.get(0).title);

        tap(menu, R.id.restore);
        AppStartTest.idleUntil(() -> ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Yes replaces the local playlists with the backup.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Playlists restored!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, playlists.size());
        assertEquals("My Playlist", playlists.get(0).title);
        assertEquals("102", playlists.get(0).tracks.get(1).getId());
        assertEquals("103", playlists.get(1).tracks.get(0).getId());

        // the menu closed before the backup arrives: no prompt
        menu.getDialog().findViewById(R.id.restore).performClick();
        Dialog last = ShadowDialog.getLatestDialog();
        menu.dismiss();
        menu.getFragmentManager().executePendingTransactions();
        idle();
        // No new dialog appeared after the menu closed.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAnAccountNothingIsStoredAndWithoutABackupNothingIsReplaced() throws Exception {
        startOnPlaylistTab("101");
        EditPlaylistsDialogFragment menu = openPlaylistsMenu();

        // Without an account the backup fails with a toast, and no file is written.
        tap(menu, R.id.save);
        AppStartTest.idleUntil(() -> "Error backing up playlist".equals(ShadowToast.getTextOfLatestToast()));
        // Restore without an account fails right away, with no network wait.
        tap(menu, R.id.restore);
        assertEquals("Error restoring playlist", ShadowToast.getTextOfLatestToast());
        assertFalse(backupOf("me@example.com").getParentFile().exists());

        addGoogleAccount();
        // With an account but no backup on record, the local playlists stay as they were.
        tap(menu, R.id.restore);
        AppStartTest.idleUntil(() -> "No playlists found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, AppSettings.getInstance().playlists.size());
        assertEquals("101", tracks().get(0).getId());
    }
}
