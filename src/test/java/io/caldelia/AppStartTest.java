/*
 * Holds the helpers that the other tests share, plus one start-up test. Before the class runs, the
 * track API server is started on port 8089, retrying while the port is busy. freshSettings drops
 * the app's static singletons, the default EventBus and any player service a previous test left,
 * so each test builds them anew. bindablePlayerService creates the service and registers its
 * binder, and idleUntil drives the main looper until a condition holds. The test launches
 * MainActivity, waits for the genres and the top chart, and checks that the chart's first track
 * was saved.
 */
package io.caldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Service.PlayerService;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.NotificationHelper;
import io.caldelia.Util.TopSongScheduler;
import io.caldelia.Util.ApiClient;
import io.caldelia.Model.Command;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import trackapi.TrackApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Port 8089 is fixed by the remote-config defaults; other builds on this machine may hold it a while. */
    @BeforeClass
    public static void startServer() throws Exception {
        startTrackApi();
    }

    static TrackApiServer startTrackApi() throws Exception {
        // Gives up after 1500 sleeps of 200 ms, about 300 s, by rethrowing the last BindException.
        // Any other failure propagates at once.
        for (int i = 0; ; i++) {
            try {
                return TrackApiServer.start(8089);
            } catch (BindException e) {
                if (i == 1500) throw e;
                Thread.sleep(200);
            }
        }
    }

    /**
     * Holds the controller built by the latest bindablePlayerService call, so freshSettings can
     * destroy that service.
     */
    private static ServiceController<PlayerService> playerService;

    /** The app's singletons are static: each test gets them over its own application. */
    static void freshSettings() {
        // An earlier test's player service must not tick on into this one.
        if (playerService != null) playerService.destroy();
        playerService = null;
        // Each listed class must keep its singleton in a static field named instance, because
        // ReflectionHelpers throws at run time if the field is absent.
        for (Class<?> singleton : new Class<?>[] {AppSettings.class, NotificationHelper.class, TopSongScheduler.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // Screens an earlier test left alive must not hear this test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // A click an earlier test left unidled keeps ButterKnife's JVM-wide debounce off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Runs the main looper (where Retrofit delivers) until done, or fails after ~10 s. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so one that already holds returns without
        // idling. The real sleep gives network threads time to answer, while idleFor advances the
        // looper's clock by the same 25 ms.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // The condition is evaluated once more, so a timeout fails here as an assertion and not as
        // a silent return.
        assertEquals(true, done.call());
    }

    /**
     * Keeps list order, so comparing two id lists also checks their order.
     */
    static List<String> ids(List<Track> tracks) {
        List<String> ids = new ArrayList<>();
        for (Track track : tracks) ids.add(track.getId());
        return ids;
    }

    /** The host binds services the app starts: Robolectric needs the service's binder handed over. */
    static PlayerService bindablePlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        // Only onCreate runs: the service is neither started nor bound through the controller.
        playerService = Robolectric.buildService(PlayerService.class).create();
        PlayerService service = playerService.get();
        // Any bindService call for this component now receives the service's own binder, so the
        // activity holds the same instance that this method returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
        return service;
    }

    @Test
    public void startsOnBrowseWithGenresPlayerBoundAndTopTrackSaved() throws Exception {
        freshSettings();
        PlayerService service = bindablePlayerService();
        // setup drives the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final ListView genres = (ListView) activity.findViewById(R.id.browserListView);

        // More than one child means the genre list has laid out real rows, not just a first one.
        idleUntil(() -> AppSettings.getInstance().getLastActiveTrack() != null && genres.getChildCount() > 1);

        // Browse is page 0 of the main pager.
        assertEquals(0, activity.getCurrentPosition());
        assertEquals(AppSettings.getInstance().genres.get(0).genreTitle,
                ((TextView) genres.getChildAt(0).findViewById(R.id.genreTitle)).getText().toString());
        assertSame(service, activity.getPlayerService());

        // A one-element array lets the anonymous callback store the response, since captured
        // locals must be effectively final.
        final TracksResponse[] charts = new TracksResponse[1];
        ApiClient.SoundCloudClient.getTopCharts(new Command<TracksResponse>() {
            @Override
            public void execute(TracksResponse response) {
                charts[0] = response;
            }
        });
        idleUntil(() -> charts[0] != null);
        // This relies on the server returning the same top chart to a second request.
        assertEquals(charts[0].collection.get(0).getId(), AppSettings.getInstance().getLastActiveTrack().getId());
        assertNotNull(AppSettings.getInstance().genres.get(0).artworkUrl);
        // Tears the activity down so it cannot react to events in later tests.
        controller.pause().stop().destroy();
    }
}
