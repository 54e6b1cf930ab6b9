package com.admarvel.android.ads.internal.crash;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.admarvel.android.ads.AdMarvelUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
  /**
   * Read when the test instance is built, before any test replaces it, and put back after each
   * test.
   */
  private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

  @After
  public void restoreHandler() {
    Thread.setDefaultUncaughtExceptionHandler(original);
  }

  @Test
  public void initializeSubmitsStoredReportsAndSavesOnlyCrashesNamingThePackage() throws Exception {
    // The handler is a process-wide singleton: start from a fresh one whatever ran before.
    Field instance = CrashHandler.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // A null receiver sets the static field.
    instance.set(null, null);
    Context context = RuntimeEnvironment.getApplication();
    // A report stored before initialize must be picked up and removed from storage.
    ReportStorage.saveReport(new CrashReport(), context);
    BlockingQueue<Throwable> passedOn = new LinkedBlockingQueue<>();
    // CrashHandler must pass every exception on to the handler that was the default before
    // initialize.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));

    AdMarvelUtils.initialize(Robolectric.buildActivity(Activity.class).get(), new HashMap<String, String>());
    File dir = context.getDir("admarvel_crashes", 0);
    // Sending runs in the background, so the directory is checked up to 100 times, 50 ms apart (5
    // s in all).
    for (int i = 0; i < 100 && dir.list().length > 0; i++) Thread.sleep(50);
    assertEquals("stored report taken for sending", 0, dir.list().length);
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    assertTrue(handler instanceof CrashHandler);

    Throwable ours = new IllegalStateException("boom"); // its trace names this package
    // Called directly rather than thrown, so the test thread keeps running.
    handler.uncaughtException(Thread.currentThread(), ours);
    assertSame(ours, passedOn.poll(10, SECONDS));
    // Loading takes the report out of storage: the directory is empty afterwards and a second load
    // finds nothing.
    CrashReport saved = ReportStorage.loadReport(context);
    assertTrue(saved.stackTrace.contains("IllegalStateException: boom"));
    assertEquals(context.getPackageName(), saved.bundleIdentifier);
    assertEquals(0, dir.list().length);
    assertNull(ReportStorage.loadReport(context));

    Throwable other = new IllegalStateException("elsewhere");
    // The trace is replaced so that no frame names this package. The crash is still passed on but
    // not saved.
    other.setStackTrace(new StackTraceElement[] {new StackTraceElement("io.caldelia.Player", "play", "Player.java", 1)});
    handler.uncaughtException(Thread.currentThread(), other);
    assertSame(other, passedOn.poll(10, SECONDS));
    assertNull(ReportStorage.loadReport(context));
  }

  @Test
  public void aReportThatFailsToReadIsDeletedSoLaterReportsLoad() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The name follows the storage's file pattern, but the bytes are not a readable report.
    File corrupt = new File(context.getDir("admarvel_crashes", 0), "adm_crash_0_.txt");
    Files.write(corrupt.toPath(), new byte[] {1, 2, 3});
    assertNull(ReportStorage.loadReport(context));
    // The unreadable file is deleted, so it cannot block later loads.
    assertFalse(corrupt.exists());
    ReportStorage.saveReport(new CrashReport(), context);
    assertNotNull(ReportStorage.loadReport(context));
  }

  @Test
  public void buildsTheEnvelopeWithFormattedTimestampAndFallbacks() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // A null report gives no envelope.
    assertNull(ReportBuilder.buildReport(context, null));
    CrashReport report = new CrashReport();
    // Calendar months count from zero, so Calendar.MARCH with day 4 formats as "03-04".
    report.timestamp = String.valueOf(new GregorianCalendar(2017, Calendar.MARCH, 4, 15, 6, 7).getTimeInMillis());
    report.stackTrace = "trace";

    JSONObject envelope = ReportBuilder.buildReport(context, report);
    assertEquals("admarvel_android_sdk", envelope.getString("index"));
    assertEquals("production", envelope.getString("environment"));
    JSONObject metric = envelope.getJSONArray("metrics").getJSONObject(0);
    assertEquals("crash_report", metric.getString("type"));
    JSONObject values = metric.getJSONArray("values").getJSONObject(0);
    assertEquals("2017-03-04 15:06:07", values.getString("timestamp"));
    assertEquals("trace", values.getString("stack_trace"));
    assertEquals("35", values.getString("device_os_version"));

    // An unparseable timestamp and a null one both fall back to "NA".
    report.timestamp = "yesterday";
    assertEquals("NA", timestampOf(ReportBuilder.buildReport(context, report)));
    report.timestamp = null;
    assertEquals("NA", timestampOf(ReportBuilder.buildReport(context, report)));
  }

  @Test
  public void senderPostsTheJsonToTheServer() throws Exception {
    BlockingQueue<String> received = new LinkedBlockingQueue<>();
    // Port 0 takes any free port on the loopback address.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/metrics", exchange -> {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      InputStream in = exchange.getRequestBody();
      for (int b; (b = in.read()) != -1; ) body.write(b);
      received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
          + " " + body.toString("UTF-8"));
      // A length of -1 sends the response with no body.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    try {
      URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/metrics");
      // The non-ASCII character checks that the body is UTF-8 encoded, matching the charset in the
      // header.
      new ReportSender(url).send("{\"index\":\"é\"}");
      assertEquals("POST application/json; charset=utf-8 {\"index\":\"é\"}", received.poll(10, SECONDS));
    } finally {
      server.stop(0);
    }
  }

  private static String timestampOf(JSONObject envelope) throws Exception {
    return envelope.getJSONArray("metrics").getJSONObject(0).getJSONArray("values").getJSONObject(0).getString("timestamp");
  }
}
