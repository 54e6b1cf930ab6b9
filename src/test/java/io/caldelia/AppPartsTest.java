/*
 * Tests three parts of the app separately, each starting from fresh singletons. The first drives
 * the player service directly with stream URLs that the shadow media player either serves or
 * refuses. The second calls the playlist adapter's move and dismiss handlers against AppSettings'
 * playlist list. The third builds the web notification screen from a notification serialized into
 * its intent.
 */
package io.caldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import io.audiorave.R;
import io.caldelia.Activity.WebViewActivity;
import io.caldelia.Adapter.PlaylistsAdapter;
import io.caldelia.Model.Playlist;
import io.caldelia.Model.Track;
import io.caldelia.Model.WebNotification;
import io.caldelia.Service.PlayerService;
import io.caldelia.Util.AppSettings;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    @Before
    public void freshSettings() {
        AppStartTest.freshSettings();
    }

    private static Track track(String id) {
        return Track.create("{\"id\":\"" + id + "\",\"title\":\"T" + id + "\",\"stream_url\":\"http://localhost:8089/tracks/" + id + "/stream\"}", Track.class);
    }

    @Test
    public void playerServicePlaysPausesAndRecoversFromAStreamItCannotOpen() throws Exception {
        Track good = track("101");
        Track bad = track("102");
        // The good stream is served as a 180000 ms (three-minute) medium with a 0 ms preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good.getStreamUrl()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Setting the bad URL as a data source throws this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getStreamUrl()), new IOException("no stream"));
        PlayerService service = AppStartTest.bindablePlayerService();

        service.playTrack(good);
        // Idling lets the player callbacks queued on the main looper run before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(good, AppSettings.getInstance().currentTrack);
        assertTrue(service.player.getPlayerControl().isPlaying());
        assertEquals(180000, service.getDuration());

        service.pausePlayback();
        assertFalse(service.player.getPlayerControl().isPlaying());
        service.startPlayback();
        // Resuming is polled rather than idled once, so the check waits for whatever the service
        // queues.
        AppStartTest.idleUntil(() -> service.player.getPlayerControl().isPlaying());

        // A stream that cannot be opened must leave the player stopped with a duration of 0, not
        // crashed.
        service.playTrack(bad);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.player.getPlayerControl().isPlaying());
        assertEquals(0, service.getDuration());

        // Playing a good track after the failure must work again and start from position 0.
        service.playTrack(good);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.player.getPlayerControl().isPlaying());
        assertEquals(0, service.getCurrentPosition());
    }

    /**
     * Playlist identity is checked with assertSame, so the current playlist must follow the same
     * object through reorders, not stay at an index. The final two dismissals on two playlists
     * leave one, because removing the last playlist is refused.
     */
    @Test
    public void playlistMovesAndDeletesKeepTheCurrentPlaylistAndNeverTheLastOne() {
        AppSettings settings = AppSettings.getInstance();
        List<Playlist> playlists = settings.playlists;
        playlists.clear();
        settings.createPlaylist("A");
        settings.createPlaylist("B");
        settings.createPlaylist("C");
        Playlist a = playlists.get(0);
        Playlist c = playlists.get(2);
        // Index 2 makes C the current playlist before any move.
        settings.setPlaylistsIndex(2);
        PlaylistsAdapter adapter = new PlaylistsAdapter(RuntimeEnvironment.getApplication(), null);

        adapter.onItemMove(2, 0);
        assertSame(c, playlists.get(0));
        assertSame(c, settings.getCurrentPlaylist());

        adapter.onItemMove(1, 2);
        assertSame(c, settings.getCurrentPlaylist());

        // Dismissing the current playlist C makes A the current one.
        adapter.onItemDismiss(0);
        assertEquals(2, playlists.size());
        assertSame(a, settings.getCurrentPlaylist());

        adapter.onItemDismiss(1);
        adapter.onItemDismiss(0);
        assertEquals(1, playlists.size());
        assertSame(a, settings.getCurrentPlaylist());
    }

    @Test
    public void webNotificationShowsItsPageAndRemembersAClose() {
        // The notification reaches the activity only as its serialized string, under the
        // "notification" extra.
        WebNotification notification = new WebNotification();
        notification.url = "http://localhost:8089/";
        notification.key = "launch";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("notification", notification.serialize());

        WebViewActivity locked = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(notification.url, shadowOf((WebView) locked.findViewById(R.id.webView)).getLastLoadedUrl());
        // Without allowClose the close button is gone, so the page cannot be dismissed.
        assertEquals(View.GONE, locked.findViewById(R.id.closeButton).getVisibility());

        notification.allowClose = true;
        // The same intent is reused, and its extra is replaced by the serialization that has
        // allowClose set.
        intent.putExtra("notification", notification.serialize());
        WebViewActivity closable = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        closable.findViewById(R.id.closeButton).performClick();
        assertTrue(closable.isFinishing());
        // Closing stores true in prefs under the announcement key derived from the notification
        // key "launch".
        assertTrue(AppSettings.getInstance().prefs.getBoolean(AppSettings.getInstance().getAnnouncementKey("launch"), false));
    }
}
