/*
 * Drives the insights pipeline against a local HTTP server. It covers the configuration fetch and
 * merge, failure back-off, alarm scheduling through a receiver and a service, and lifecycle
 * signals recorded to a file. setUp starts the server on a free port, records each request as the
 * visitor header followed by the body, and points the singleton at that server and a fresh signals
 * file. Tests then steer the server's replies through the mutable status and response fields.
 * Because the singleton outlives each test's application, setUp clears its lifecycle listener
 * before reconfiguring it.
 */
package com.belbelix.sdk.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.utils.IOUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class InsightsTest {

  /**
   * The default reply: collection enabled, a one-hour ttl, a ten-minute send interval, and two
   * enabled signals, a with a one-minute interval and c with none. Unquoted keys and single quotes
   * rely on the lenient parsing of org.json's JSONObject.
   */
  private static final String ENABLED = "{collectionState:'enabled',ttl:3600000,sendInterval:600000,alarmType:0,"
      + "signals:[{key:a,state:enabled,interval:60000},{key:c,state:enabled}]}";

  private final Application context = RuntimeEnvironment.getApplication();
  /**
   * The server's handler thread writes these and the test thread reads them, hence the concurrent
   * list; status and response are volatile for the same reason.
   */
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private volatile int status = 200;
  private volatile String response = ENABLED;
  private HttpServer server;
  private String url;
  private File signals;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system pick a free port; the real one is read back into url after start.
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/config", exchange -> {
      // The visitor header value, a space, then the request body, which is the shape the
      // startsWith assertion matches.
      requests.add(exchange.getRequestHeaders().getFirst("Ampiri-Visitor-Id") + " "
          + new String(IOUtils.toByteArray(exchange.getRequestBody()), "UTF-8"));
      final byte[] body = response.getBytes("UTF-8");
      exchange.sendResponseHeaders(status, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    url = "http://localhost:" + server.getAddress().getPort() + "/config";
    // The ANDROID_ID set here is what the recorded requests are expected to begin with as the
    // visitor value.
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    // nanoTime gives each test its own file name, so lines written by an earlier test cannot be
    // read back.
    signals = new File(context.getFilesDir(), "signals-" + System.nanoTime());
    // The singleton outlives each test's application: drop a listener an earlier test registered.
    final Field lifecycle = Insights.InsightsManager.class.getDeclaredField("lifecycle");
    lifecycle.setAccessible(true);
    lifecycle.set(Insights.instance().manager, null);
    // A new source file is a new configuration, so the singleton builds its loader on this context.
    Insights.instance().setConfig(b -> b.setEndpointUrl(url).setFile(signals).setTimeoutMs(5000));
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  @Test
  public void passStoresTheFetchedConfigurationMergedWithTheOlderOne() throws Exception {
    // The older configuration is saved already expired, which forces a fetch. It has signal a
    // disabled, an extra key b, and a descriptor id that the merge is expected to keep.
    ConfigStore.save(context, new InsightsConfig.InsightsConfigBuilder(
        new JSONObject("{signals:[{key:a,state:disabled},{key:b,state:enabled}]}"))
        .modifyDescriptor(d -> d.setId("old-id"))
        .setExpired(Clock.now() - 1)
        .build());
    final CountDownLatch done = new CountDownLatch(1);
    // A one-element array lets the lambda record the id it was handed. The latch makes the test
    // wait for the asynchronous completion.
    final int[] completed = {0};
    Insights.instance().execute(context, 7, id -> {
      completed[0] = id;
      done.countDown();
    });
    assertTrue(done.await(10, TimeUnit.SECONDS));
    assertEquals(7, completed[0]);

    assertEquals(1, requests.size());
    // The body starts with the stored signals, so key b reaches the server even though the merged
    // result drops it.
    assertTrue("visitor and older signals sent", requests.get(0).startsWith("device-1 {\"signals\":["));
    assertTrue(requests.get(0).contains("\"b\""));
    final InsightsConfig stored = ConfigStore.load(context);
    assertEquals("older descriptor id kept", "old-id", stored.descriptor.id);
    assertEquals(InsightsConfig.CollectionState.ENABLED, stored.collectionState);
    final Map<String, Metric> metrics = new HashMap<>();
    for (Metric metric : stored.signals) {
      metrics.put(metric.key, metric);
    }
    // Keys go through a TreeSet for a stable sorted string. The merged set is exactly the fetched
    // keys, so the stored b is gone.
    assertEquals("only fetched keys survive", "[a, c]", new ArrayList<>(new java.util.TreeSet<>(metrics.keySet())).toString());
    assertTrue("state from the server", metrics.get("a").isEnabled());
    assertEquals(60000, metrics.get("a").interval.periodMs);
    assertTrue(stored.canGatherData());

    // The next alarm is the stored configuration's next delay: metric a's interval.
    final ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    // The 5000 ms tolerance covers time spent between scheduling the alarm and this check.
    assertEquals(Clock.now() + 60000, alarm.triggerAtTime, 5000);
  }

  @Test
  public void aFetchWithoutSignalsClearsTheStoredOnes() throws Exception {
    ConfigStore.save(context, new InsightsConfig.InsightsConfigBuilder(new JSONObject(ENABLED)).build());
    // Expiring the saved copy is what makes ConfigJob fetch instead of keeping it.
    expireStored();
    response = "{collectionState:'enabled',signals:[]}";
    new ConfigJob(context, url, new HttpClient(5000)).run();
    assertEquals(1, requests.size());
    // An empty signals array replaces the two stored signals instead of being merged with them.
    assertEquals(0, ConfigStore.load(context).signals.size());
  }

  @Test
  public void failedFetchCountsUpAndPushesTheExpiry() throws Exception {
    final ConfigJob job = new ConfigJob(context, url, new HttpClient(5000));
    status = 500;
    job.run();
    final InsightsConfig first = ConfigStore.load(context);
    assertEquals(1, first.numFailures);
    // A 500 reply counts as one failure and pushes the expiry one minute ahead. While failing, the
    // configuration gathers nothing.
    assertEquals(Clock.now() + 60000, first.expired, 5000);
    assertFalse(first.canGatherData());
    job.run();
    // The second run sees the expiry still in the future and sends no request.
    assertEquals("no fetch before the pushed expiry", 1, requests.size());

    status = 200;
    // A 200 with an unparseable body also counts as a failure, and the delay doubles from 60000 to
    // 120000 ms.
    response = "{not json";
    expireStored();
    job.run();
    assertEquals(2, ConfigStore.load(context).numFailures);
    assertEquals(Clock.now() + 120000, ConfigStore.load(context).expired, 5000);

    // Binding and then closing a socket yields a port nobody listens on, so this attempt fails to
    // connect. The delay doubles again to 240000 ms, following 60000 times 2 to the power of
    // failures minus one.
    final ServerSocket closed = new ServerSocket(0);
    closed.close();
    expireStored();
    new ConfigJob(context, "http://localhost:" + closed.getLocalPort() + "/config", new HttpClient(5000)).run();
    assertEquals(3, ConfigStore.load(context).numFailures);
    assertEquals(Clock.now() + 240000, ConfigStore.load(context).expired, 5000);

    response = ENABLED;
    // Each retry first calls expireStored, since the pushed expiry would otherwise block the
    // fetch, as the second run showed.
    expireStored();
    job.run();
    assertEquals("a success clears the count", 0, ConfigStore.load(context).numFailures);
    assertTrue(ConfigStore.load(context).canGatherData());
  }

  @Test
  public void scheduledAlarmStartsTheServiceWhichRunsAPassAndStops() throws Exception {
    Insights.schedule(context);
    final ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
    // The first alarm from schedule is due about 20 seconds out.
    assertEquals(Clock.now() + 20000, alarm.triggerAtTime, 5000);

    // The receiver is registered by hand on the collect intent's action. Firing the alarm's
    // PendingIntent and idling the main looper then delivers it, and the receiver starts the
    // service.
    context.registerReceiver(new ScheduleAlarmReceiver(),
        new IntentFilter(ScheduleAlarmReceiver.createCollectIntent(context).getAction()));
    alarm.operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    final Intent started = shadowOf(context).getNextStartedService();
    assertEquals(ScheduleAlarmService.class.getName(), started.getComponent().getClassName());

    final ServiceController<ScheduleAlarmService> service =
        Robolectric.buildService(ScheduleAlarmService.class, started).create().startCommand(0, 5);
    // The pass runs off the main thread, so the test polls up to 100 times, 100 ms apart (about
    // ten seconds), for stopSelf.
    for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
      Thread.sleep(100);
    }
    assertEquals(5, shadowOf(service.get()).getStopSelfId());
    assertEquals(1, requests.size());
    assertTrue(ConfigStore.load(context).canGatherData());
    // The rescheduled alarm follows the fetched configuration's one-minute interval for signal a.
    assertEquals("next alarm set by the pass", Clock.now() + 60000, alarms().getNextScheduledAlarm().triggerAtTime, 5000);
  }

  @Test
  public void lifecycleSignalsAreRecordedOnlyWhileCollectionIsEnabled() throws Exception {
    // Registers the lifecycle tracking. With no stored configuration yet, the resume and pause
    // below must write nothing.
    Insights.instance().onApplicationCreated(context);
    final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
    activity.resume().pause();
    assertFalse("fresh configuration gathers nothing", signals.exists());

    ConfigStore.save(context, new InsightsConfig.InsightsConfigBuilder(new JSONObject(ENABLED)).build());
    // Once an enabled configuration is stored, the same resume and pause add one line each.
    activity.resume().pause();
    final List<String> lines = Files.readAllLines(signals.toPath());
    assertEquals(2, lines.size());
    // Each line is a JSON object whose key field is compared as a fixed string, in the order the
    // lines were written.
    assertEquals("68C60C9D9DF61B17438427D45879201A", new JSONObject(lines.get(0)).getString("key"));
    assertEquals("EF0F9CF00816F57521371D517C73FE06", new JSONObject(lines.get(1)).getString("key"));
    // The stored descriptor counts the sample bytes written, so it must match the file length.
    assertEquals(signals.length(), ConfigStore.load(context).descriptor.signalSampleBytes);

    // Rewrites the stored configuration with collection disabled, so the next resume adds no line.
    ConfigStore.save(context, ConfigStore.load(context).newBuilder()
        .setCollectionState(InsightsConfig.CollectionState.DISABLED).build());
    activity.resume();
    assertEquals(2, Files.readAllLines(signals.toPath()).size());
  }

  @Test
  public void aSettingChangedAfterApplicationCreatedMovesTheCallbacksToTheNewTracker() throws Exception {
    ConfigStore.save(context, new InsightsConfig.InsightsConfigBuilder(new JSONObject(ENABLED)).build());
    // The enabled configuration is saved before the application callback, so tracking records from
    // the first resume.
    Insights.instance().onApplicationCreated(context);
    final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().resume();
    final File moved = new File(context.getFilesDir(), "moved-" + System.nanoTime());
    Insights.instance().setSource(moved);
    // Screen-off is broadcast once while the activity is resumed and once after it pauses. The
    // moved file is expected to hold two lines in total, and the old file only the earlier resume.
    screenOff();
    activity.pause();
    screenOff();
    assertEquals("resume before the change", 1, Files.readAllLines(signals.toPath()).size());
    assertEquals("screen off and pause after it", 2, Files.readAllLines(moved.toPath()).size());
  }

  /**
   * Idling the main looper delivers the broadcast before the test reads the files.
   */
  private void screenOff() {
    context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void separateSettersKeepEachOthersSettings() {
    // Each setter changes one field. The assertions check that the endpoint and file set in setUp
    // are still present alongside the new name and timeout.
    Insights.instance().setThreadName("worker");
    Insights.instance().setConnectionTimeout(7000);
    InsightsSettings settings = Insights.instance().manager.settings;
    assertEquals("worker", settings.name);
    assertEquals(url, settings.endpointUrl);
    assertEquals(7000, settings.timeoutMs);
    assertEquals(signals, settings.file);
  }

  private void expireStored() {
    // Saves the stored configuration back with an expiry 1 ms in the past, so the next ConfigJob
    // run fetches regardless of back-off.
    ConfigStore.save(context, ConfigStore.load(context).newBuilder().setExpired(Clock.now() - 1).build());
  }

  private ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
  }
}
