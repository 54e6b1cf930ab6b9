/*
 * Robolectric tests of retention pushes and the daily top-song announcement. Each test seeds
 * remote-config defaults with a JSON list of notifications through config and retention. It then
 * moves the stored last-launch time back with launchedAgo so that delays count as passed.
 * Receivers are driven directly with receive, through a fired alarm, or through a boot broadcast.
 * Results are read back from the shadow AlarmManager, filtered by receiver class, and from the
 * shadow NotificationManager, while one track API server serves the whole class and each test
 * starts from fresh settings.
 */
package io.caldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Model.Command;
import io.caldelia.Model.NotificationData;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;
import io.caldelia.Util.ApiClient;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.NotificationHelper;
import io.caldelia.Util.NotificationReceiver;
import io.caldelia.Util.TopSongReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import trackapi.TrackApiServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used for the delays, trigger times and the
     * top-song interval.
     */
    private static final long DAY = 86400000L;
    /**
     * Shared by every test in the class; it is started before the first test and stopped after the
     * last.
     */
    private static TrackApiServer server;
    /**
     * Saved in fresh and put back in restore, so a default handler set while one test runs does
     * not carry over to the next.
     */
    private Thread.UncaughtExceptionHandler handler;
    private Application app;

    @BeforeClass
    public static void startTrackApi() throws Exception {
        // AppStartTest starts the server and returns its handle, which is kept so that
        // stopTrackApi can stop it.
        server = AppStartTest.startTrackApi();
    }

    @AfterClass
    public static void stopTrackApi() {
        server.stop();
    }

    @Before
    public void fresh() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        AppStartTest.freshSettings();
    }

    @After
    public void restore() {
        // Reloads the XML defaults over the map that config edits in place, so one test's keys do
        // not stay for the next.
        AppSettings.getInstance().remoteConfig.setDefaults(R.xml.remote_config_defaults);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private static void config(String key, String value) {
        // Reads the remote config's private "defaults" map by reflection and changes it directly;
        // put replaces any earlier value for the same key.
        Map<String, String> values = ReflectionHelpers.getField(AppSettings.getInstance().remoteConfig, "defaults");
        values.put(key, value);
    }

    /**
     * Values go into the JSON unescaped, so titles and texts must not hold quotes; for example
     * notification(1, "once", "A", "a", 60000, 0, false, 0) gives
     * {"id":1,"key":"once",...,"should_repeat":false,"tab_to_open":0}.
     */
    private static String notification(int id, String key, String title, String text, long delay, long subsequent, boolean repeat, int tab) {
        return String.format("{\"id\":%d,\"key\":\"%s\",\"title\":\"%s\",\"text\":\"%s\",\"delay\":%d,\"subsequent_delay\":%d,\"should_repeat\":%b,\"tab_to_open\":%d}",
                id, key, title, text, delay, subsequent, repeat, tab);
    }

    private static void retention(String... notifications) {
        // Wraps the objects as {"notifications":[...]} under retentionNotifications; called with
        // no arguments it stores an empty array.
        config("retentionNotifications", "{\"notifications\":[" + String.join(",", notifications) + "]}");
    }

    private static void launchedAgo(long millis) {
        // Back-dates the stored launch time; launchedAgo(61000), for example, makes a 60000 ms
        // delay look passed by one second.
        AppSettings.getInstance().prefsEditor.putLong("app_last_launched", System.currentTimeMillis() - millis).apply();
    }

    private List<ScheduledAlarm> alarms(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        // Keeps only alarms whose PendingIntent carries an explicit component naming the given
        // receiver class.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** As a reboot leaves them: no alarms. */
    private void clearAlarms() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
    }

    private List<Notification> posted() {
        // Lists the notifications currently posted; cancelPosted empties this list between checks.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void cancelPosted() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** A fresh receiver per broadcast, as the host makes one. */
    private void receive(BroadcastReceiver receiver, String key) {
        // An explicit intent to the receiver's class; a null key adds no extra, so the missing-key
        // path can be tested.
        Intent intent = new Intent(app, receiver.getClass());
        if (key != null) {
            intent.putExtra(NotificationHelper.notificationExtraKey, key);
        }
        // onReceive runs synchronously on the test thread; any network work it starts still has to
        // be idled before asserting.
        receiver.onReceive(app, intent);
    }

    /** The top chart, fetched after any earlier request, so their answers have come back too. */
    private static Track topSong() throws Exception {
        // A one-slot array lets the anonymous callback hand its response back to this method.
        final TracksResponse[] charts = new TracksResponse[1];
        ApiClient.SoundCloudClient.getTopCharts(new Command<TracksResponse>() {
            @Override
            public void execute(TracksResponse response) {
                charts[0] = response;
            }
        });
        AppStartTest.idleUntil(() -> charts[0] != null);
        AppStartTest.idleUntil(() -> true);
        // The first entry of the chart is taken as the top song.
        return charts[0].collection.get(0);
    }

    private static String text(Notification notification, String extra) {
        // String.valueOf turns a missing extra into "null", so the assert fails with a clear
        // mismatch rather than a NullPointerException.
        return String.valueOf(notification.extras.getCharSequence(extra));
    }

    @Test
    public void launchSchedulesTheAlarmsAndTheDuePushPostsAndOpensItsTab() throws Exception {
        // One push that does not repeat, due three days after launch, which opens tab 2 when
        // tapped.
        retention(notification(1, "come_back", "APP_NAME", "New tracks are waiting for you", 3 * DAY, 0, false, 2));
        AppStartTest.bindablePlayerService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until launch has scheduled the top-song alarm before reading any alarm.
        AppStartTest.idleUntil(() -> alarms(TopSongReceiver.class).size() == 1);

        long launched = AppSettings.getInstance().getAppLastLaunchedTime();
        ScheduledAlarm push = alarms(NotificationReceiver.class).get(0);
        // The push is set relative to the clock at scheduling, so it is compared with the stored
        // launch time to within one minute.
        assertEquals(3 * DAY, push.triggerAtTime - launched, 60000);
        ScheduledAlarm topSong = alarms(TopSongReceiver.class).get(0);
        // The top-song alarm is exact, one day after launch, and then repeats daily.
        assertEquals(launched + DAY, topSong.triggerAtTime);
        assertEquals(DAY, topSong.interval);
        controller.pause().stop().destroy();

        // Three days plus one second since launch, so the push's delay has passed when its alarm
        // fires.
        launchedAgo(3 * DAY + 1000);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(push);
        // Delivers the broadcast that the fired alarm sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted().size());
        Notification sent = posted().get(0);
        // The APP_NAME placeholder in the title is replaced with the app's name.
        assertEquals("AudioRave", text(sent, Notification.EXTRA_TITLE));
        assertEquals("New tracks are waiting for you", text(sent, Notification.EXTRA_TEXT));
        // A preference named key + "_has_sent" records that this one-off push went out.
        assertTrue(AppSettings.getInstance().prefs.getBoolean("come_back_has_sent", false));

        // Reuses the push's tap intent, adding a URL extra to check that the opened activity also
        // starts a VIEW intent for it.
        Intent tap = shadowOf(sent.contentIntent).getSavedIntent().putExtra("notification_url", "https://example.com/news");
        ActivityController<MainActivity> tapped = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainActivity opened = tapped.get();
        assertEquals(2, opened.getCurrentPosition());
        // Analytics events are checked through the lines they log under the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event retention_push_opened") && l.msg.contains(" key=come_back")));
        Intent browser = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/news"), browser.getData());
        tapped.pause().stop().destroy();
    }

    @Test
    public void pushesSendAfterTheirDelayOnceOrRepeatingAfterTheSubsequentDelay() {
        // The third entry has a zero delay; the counts below show it is neither scheduled nor
        // posted.
        retention(notification(1, "once", "A", "a", 60000, 0, false, 0),
                notification(2, "again", "B", "b", 60000, 120000, true, 0),
                notification(3, "off", "C", "c", 0, 0, true, 0));
        // Stamps launch as now, so each alarm should fall about 60000 ms ahead, within 10 s.
        AppSettings.getInstance().markAppLaunched();
        NotificationHelper.getInstance().scheduleStoredNotifications();
        assertEquals(2, alarms(NotificationReceiver.class).size());
        for (ScheduledAlarm alarm : alarms(NotificationReceiver.class)) {
            assertEquals(60000, alarm.triggerAtTime - System.currentTimeMillis(), 10000);
        }

        // Unknown or missing keys, and a delay not yet passed, post nothing.
        receive(new NotificationReceiver(), "unknown");
        receive(new NotificationReceiver(), null);
        receive(new NotificationReceiver(), "once");
        assertEquals(0, posted().size());

        // Sixty-one seconds since launch passes the 60 s delay of both "once" and "again".
        launchedAgo(61000);
        receive(new NotificationReceiver(), "once");
        receive(new NotificationReceiver(), "again");
        receive(new NotificationReceiver(), "off");
        assertEquals(2, posted().size());

        // Once sent: the one-off is done, the repeating one waits its subsequent delay.
        cancelPosted();
        receive(new NotificationReceiver(), "once");
        receive(new NotificationReceiver(), "again");
        assertEquals(0, posted().size());
        // Drops the earlier alarms so that only the rescheduling below is counted.
        clearAlarms();
        AppSettings.getInstance().markAppLaunched();
        NotificationHelper.getInstance().scheduleStoredNotifications();
        // Only the repeating push is scheduled again, this time 120000 ms ahead, its subsequent
        // delay.
        assertEquals(1, alarms(NotificationReceiver.class).size());
        assertEquals(120000, alarms(NotificationReceiver.class).get(0).triggerAtTime - System.currentTimeMillis(), 10000);
        // Passes the 120 s subsequent delay by one second, so "again" posts a second time.
        launchedAgo(121000);
        receive(new NotificationReceiver(), "again");
        assertEquals(1, posted().size());
        assertEquals("B", text(posted().get(0), Notification.EXTRA_TITLE));
    }

    @Test
    public void placeholdersTakeTheTrackTheAccountAndTheAppNameWithArtworkAsBigPicture() throws Exception {
        // A repeating push using all three placeholders, due one second after launch.
        retention(notification(1, "track", "Hi FIRST_NAME", "Like TRACK_TITLE on APP_NAME?", 1000, 0, true, 0));
        config("useBigPicture", "true");
        // Two seconds since launch passes the one-second delay.
        launchedAgo(2000);

        // No current track: the chart's leader becomes it; no account: the first name goes.
        receive(new NotificationReceiver(), "track");
        // Posting waits on a chart fetch, so the main looper is idled until the notification
        // appears.
        AppStartTest.idleUntil(() -> posted().size() == 1);
        Track current = AppSettings.getInstance().currentTrack;
        assertEquals(topSong().getId(), current.getId());
        assertEquals("Hi ", text(posted().get(0), Notification.EXTRA_TITLE));
        assertEquals("Hot songs like \"" + current.title + "\"", text(posted().get(0), Notification.EXTRA_TEXT));
        assertTrue(AppSettings.getInstance().shouldPreparePlayer());

        cancelPosted();
        // With an account present, the expected title takes the part of the account's email before
        // its first dot.
        shadowOf(AccountManager.get(app)).addAccount(new Account("Jane.Doe@example.com", "com.google"));
        receive(new NotificationReceiver(), "track");
        AppStartTest.idleUntil(() -> posted().size() == 1);
        Notification sent = posted().get(0);
        assertEquals("Hi Jane", text(sent, Notification.EXTRA_TITLE));
        assertEquals("Like " + current.title + " on AudioRave?", text(sent, Notification.EXTRA_TEXT));
        // With useBigPicture on, the notification carries a picture.
        assertNotNull(sent.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void topSongIsAnnouncedOnceWhenANewCleanSongLeadsTheChart() throws Exception {
        Track top = topSong();
        // A second track whose id differs from the chart leader's.
        Track other = Track.create("{\"id\":\"1\",\"title\":\"Old\"}", Track.class);
        // More than a day since launch.
        launchedAgo(DAY + 1000);

        // The last active track is already the leader, so this run announces nothing.
        AppSettings.getInstance().saveLastActiveTrack(top);
        receive(new TopSongReceiver(), null);
        // Fetching the chart again waits until any chart request the receiver started has
        // answered.
        topSong();
        AppSettings.getInstance().saveLastActiveTrack(other);
        // The bad-word list is comma separated; adding the first word of the leader's title makes
        // it count as unclean, so it is not announced.
        config("badWords", "zzz, " + top.title.split(" ")[0]);
        receive(new TopSongReceiver(), null);
        topSong();
        assertEquals(0, posted().size());

        // Leaves only an unrelated bad word, so the leader now gets announced.
        config("badWords", "zzz");
        receive(new TopSongReceiver(), null);
        AppStartTest.idleUntil(() -> posted().size() == 1);
        // The announcement is posted under the track id parsed as an int.
        Notification sent = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(top.getId()));
        assertEquals(top.title + " is the new top song on AudioRave", text(sent, Notification.EXTRA_TEXT));
        // The tap intent carries NotificationData JSON under "notification", which opens tab 3.
        assertEquals(3, NotificationData.create(shadowOf(sent.contentIntent).getSavedIntent().getStringExtra("notification"), NotificationData.class).tabToOpen);
        assertEquals(top.getId(), AppSettings.getInstance().currentTrack.getId());

        cancelPosted();
        // A second run with the same leader posts nothing, so it is announced only once.
        receive(new TopSongReceiver(), null);
        topSong();
        assertEquals(0, posted().size());
    }

    @Test
    public void afterARebootTheFuturePushesAndTheTopSongAlarmAreSetAgain() {
        retention(notification(1, "future", "A", "a", 60000, 0, false, 0));
        // Scheduling stores this push's alarm time, which the reboot should set again.
        NotificationHelper.getInstance().scheduleStoredNotifications();
        long at = alarms(NotificationReceiver.class).get(0).triggerAtTime;
        // A stored push whose time passed one second ago; after the reboot it must not be set
        // again.
        NotificationData past = new NotificationData();
        past.id = 2;
        past.key = "past";
        past.scheduledTime = System.currentTimeMillis() - 1000;
        AppSettings.getInstance().saveScheduledNotification(past);

        clearAlarms();
        // The boot broadcast is only delivered once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the future push returns, at its original time, together with the top-song alarm.
        assertEquals(1, alarms(NotificationReceiver.class).size());
        assertEquals(at, alarms(NotificationReceiver.class).get(0).triggerAtTime);
        assertEquals(1, alarms(TopSongReceiver.class).size());
    }
}
