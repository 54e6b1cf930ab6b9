/*
 * Tests PlayerService under Robolectric: a track started from the activity and driven by the
 * player controls, wrapping and shuffling through the playlist, repeat near the end of a track,
 * and the notification, media session, media button and noisy-audio paths into the player. Each
 * test clears the AppSettings singleton and makes ShadowMediaPlayer treat every source as 180000
 * ms long. It then creates a service and fills the current playlist with tracks 101 to 103, whose
 * stream and artwork URLs point at a local track API server on a free port. The service is
 * destroyed after each test.
 */
package io.caldelia.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Model.Track;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.player.TrackPlayer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import trackapi.TrackApiServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Prefix of the service's intent actions; a test appends a name such as PLAY_PAUSE.
     */
    private static final String ACTION = "io.caldelia.Service.PlayerService.";
    private static int port;
    private static TrackApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PlayerService> serviceController;
    private PlayerService service;
    private List<Track> playlist;

    /** The track API stand-in serves the artwork, on a port of its own: builds side by side share 8089. */
    @BeforeClass
    public static void startTrackApi() throws Exception {
        // Port 0 asks the system for a free port, and the socket closes at the end of the try so
        // the server can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = TrackApiServer.start(port);
    }

    @AfterClass
    public static void stopTrackApi() {
        server.stop();
    }

    /** Fresh settings, every stream URL playable for 3 minutes, a service and a playlist of three. */
    @Before
    public void setUp() {
        // Clearing the singleton field makes getInstance build fresh settings, so state does not
        // carry over between tests.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        // Every source reports a duration of 180000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        serviceController = Robolectric.buildService(PlayerService.class).create();
        service = serviceController.get();
        // This is the live playlist, so adding or clearing here changes what the service plays
        // through.
        playlist = AppSettings.getInstance().getCurrentPlaylist().tracks;
        for (String id : new String[] {"101", "102", "103"}) {
            playlist.add(Track.create("{\"id\":\"" + id + "\",\"title\":\"T" + id + "\",\"user\":{\"username\":\"A" + id
                    + "\"},\"stream_url\":\"http://localhost:" + port + "/tracks/" + id + "/stream\",\"artwork_url\":\"http://localhost:"
                    + port + "/artwork/" + id + "/large.jpg\"}", Track.class));
        }
    }

    /** A destroyed service has no player, so its once-a-second timer cannot advance later tests' tracks. */
    @After
    public void tearDown() {
        serviceController.destroy();
    }

    /** Runs the main looper until done (Glide and the service's timer work on threads of their own). */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times at 25 ms, about 5 seconds in all, and the final assertion fails if
        // done never became true.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private Notification notification() {
        // Looks up the notification posted under the service's notification id; it is null while
        // none is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(service.notificationId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean playing() {
        return service.player.getPlayerControl().isPlaying();
    }

    private void start(String action) {
        // Calls onStartCommand directly with start id 1, then idles so the work it posts runs.
        service.onStartCommand(new Intent(action), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedTrackPlaysWithItsNotificationAndTheControlsShowAndDriveIt() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Makes bindService hand back this very service's binder, so the activity and the test
        // share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View controls = activity.getSupportFragmentManager().findFragmentById(R.id.playerControlsFragment).getView();

        activity.onTrackSelected(playlist.get(0));
        // One second of looper time lets the track prepare and start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(playlist.get(0), AppSettings.getInstance().currentTrack);
        assertTrue(playing());
        // The controls show the title and artist joined by a dash.
        assertEquals("T101 - A101", text(controls, R.id.trackTitle));
        idleUntil(() -> notification() != null);
        assertEquals("T101", notification().extras.getString(Notification.EXTRA_TITLE));

        SeekBar bar = (SeekBar) controls.findViewById(R.id.playerSeekbarWithThumb);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Drags to 60500 ms as a user would, and the seek happens only when tracking stops. With
        // 180000 ms in all, elapsed reads 01:00 and remaining is 180000 - 60500 = 119500 ms, shown
        // as -01:59.
        drag.onProgressChanged(bar, 60500, true);
        shadowOf(Looper.getMainLooper()).idle();
        drag.onStopTrackingTouch(bar);
        assertEquals(60, service.getCurrentPosition() / 1000);
        assertEquals("01:00", text(controls, R.id.elapsed));
        assertEquals("-01:59", text(controls, R.id.remaining));
        // The seek bar without a thumb follows the same position in milliseconds.
        assertEquals(60, ((SeekBar) controls.findViewById(R.id.playerSeekbar)).getProgress() / 1000);

        controls.findViewById(R.id.playPauseTapZone).performClick();
        assertFalse(playing());
        assertEquals(R.drawable.play_button, shadowOf(((ImageView) controls.findViewById(R.id.playPauseButton)).getDrawable()).getCreatedFromResId());

        shadowOf(Looper.getMainLooper()).idle();
        // Forward moves to the second track and plays it, so the button shows the pause icon
        // again.
        controls.findViewById(R.id.forwardTapZone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(playlist.get(1), AppSettings.getInstance().currentTrack);
        assertTrue(playing());
        assertEquals("T102 - A102", text(controls, R.id.trackTitle));
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageView) controls.findViewById(R.id.playPauseButton)).getDrawable()).getCreatedFromResId());

        // Turns repeat on, then clears the service's player to imitate a service without a player
        // yet, and taps play/pause with the player cleared.
        controls.findViewById(R.id.repeatTapZone).performClick();
        TrackPlayer player = service.player;
        service.player = null; // the service is there, its player not yet
        shadowOf(Looper.getMainLooper()).idle();
        controls.findViewById(R.id.playPauseTapZone).performClick();
        service.player = player;
        // Rebuilding the settings from preferences shows that the repeat flag was saved.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        assertTrue("repeat is kept", AppSettings.getInstance().repeatEnabled);
        controller.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void nextAndPreviousWrapBothWaysAndNothingHappensWithoutTracks() {
        AppSettings settings = AppSettings.getInstance();
        // With no current track, play/pause neither picks a track nor posts a notification.
        start(ACTION + "PLAY_PAUSE");
        assertNull(settings.currentTrack);
        assertNull(notification());

        settings.setPlaylistTrackIndex(2);
        // Starting at index 2 of three, next wraps to 0, and previous from 0 wraps back to 2.
        service.skipToNext();
        assertEquals(0, settings.playlistTrackIndex);
        assertSame(playlist.get(0), settings.currentTrack);
        service.skipToPrevious();
        assertEquals(2, settings.playlistTrackIndex);
        assertSame(playlist.get(2), settings.currentTrack);
        service.skipToPrevious();
        assertSame(playlist.get(1), settings.currentTrack);

        // With the playlist emptied, next and previous change nothing: the index stays at 1 and
        // the current track at T102.
        playlist.clear();
        service.skipToNext();
        service.skipToPrevious();
        assertEquals(1, settings.playlistTrackIndex);
        assertEquals("T102", settings.currentTrack.title);
    }

    @Test
    public void shuffleNeverPlaysTheSameTrackTwiceInARow() {
        AppSettings settings = AppSettings.getInstance();
        settings.setShuffle(true);
        // Thirty shuffled skips; each must change the index and keep currentTrack matching the
        // track at that index.
        for (int i = 0; i < 30; i++) {
            int before = settings.playlistTrackIndex;
            service.skipToNext();
            assertNotEquals(before, settings.playlistTrackIndex);
            assertSame(playlist.get(settings.playlistTrackIndex), settings.currentTrack);
        }
    }

    @Test
    public void nearTheEndRepeatReplaysTheTrackElseTheNextOneStarts() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        service.playTrack(playlist.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        settings.setRepeat(true);
        // Seeks to 500 ms before the 180000 ms end. With repeat on, the position falls back below
        // that mark while the same track stays current.
        service.seekTo(179500);
        idleUntil(() -> service.getCurrentPosition() < 179500);
        assertSame(playlist.get(0), settings.currentTrack);

        settings.setRepeat(false);
        shadowOf(Looper.getMainLooper()).idle();
        // With repeat off, the same seek moves on to the track at index 1, which then plays.
        service.seekTo(179500);
        idleUntil(() -> settings.currentTrack == playlist.get(1));
        assertEquals(1, settings.playlistTrackIndex);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playing());
    }

    @Test
    public void notificationSessionAndHeadphoneControlsReachThePlayer() throws Exception {
        service.playTrack(playlist.get(0));
        idleUntil(() -> notification() != null);
        // Action 0 goes back, action 1 toggles play and is titled Pause while playing, and action
        // 2 goes forward.
        Notification.Action[] actions = notification().actions;
        assertEquals("Pause", actions[1].title);

        // Each action's saved intent is fed straight to onStartCommand.
        service.onStartCommand(shadowOf(actions[2].actionIntent).getSavedIntent(), 0, 1);
        assertSame(playlist.get(1), AppSettings.getInstance().currentTrack);
        service.onStartCommand(shadowOf(actions[0].actionIntent).getSavedIntent(), 0, 1);
        assertSame(playlist.get(0), AppSettings.getInstance().currentTrack);
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(shadowOf(actions[1].actionIntent).getSavedIntent(), 0, 1);
        assertFalse(playing());
        // The middle action's title becomes Play once the paused notification is rebuilt.
        idleUntil(() -> "Play".equals(notification().actions[1].title));

        // The media session callback resumes playback.
        service.mediaSessionCallback.onPlay();
        idleUntil(this::playing);

        // a media button goes on to the receivers after the app's
        List<Intent> passedOn = new ArrayList<>();
        IntentFilter buttons = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Priority -1 places this receiver after the app's own, so receiving the intent shows the
        // app passed the ordered broadcast on instead of aborting it.
        buttons.setPriority(-1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn.add(intent);
            }
        }, buttons);
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, passedOn.size());

        // Clears earlier service starts so that the next started service is the one sent for the
        // noisy broadcast; it is then delivered by hand, and it pauses playback.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertFalse(playing());
    }
}
