/*
 * Captures uncaught exceptions for the whole process, records a device snapshot for those whose
 * stack trace mentions admarvel, and sends stored reports later. getInstance creates one shared
 * handler. install must run with a non-null context before this handler receives crashes, and it
 * keeps the earlier default handler so crashes can still be passed on. uncaughtException moves the
 * work to a CrashTask thread, which fills a CrashReport, saves it through ReportStorage and then
 * hands the crash to the earlier handler or exits. submitReports reads a saved report back, turns
 * it into JSON with ReportBuilder and posts it.
 */
package com.admarvel.android.ads.internal.crash;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.admarvel.android.ads.internal.DeviceUtils;
import com.admarvel.android.ads.internal.Version;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import org.json.JSONObject;

public class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  /**
   * Shared handler created lazily by getInstance; the context of the first call is the only one
   * kept.
   */
  private static CrashHandler instance;
  private Context appContext;
  /**
   * Default handler that was in place before install. Crashes are passed to it after the report
   * step, and when it is null the process exits with status 1.
   */
  private Thread.UncaughtExceptionHandler previousHandler;
  /**
   * Set once by install so repeated calls do not register again and store this handler itself as
   * previousHandler.
   */
  private boolean installed = false;
  private File crashDir;
  /**
   * Copied into a report as its device id only when not null.
   */
  public static String deviceId;
  public static String supportedAdNetworks = "NA";
  /**
   * When set, CrashTask fills this report instead of a new one, so fields already on it are kept
   * in the saved report.
   */
  public static CrashReport pendingReport;

  private CrashHandler(Context context)
  {
    // A null context leaves appContext null, and install then does nothing.
    if (context != null)
      this.appContext = context;
  }

  public static CrashHandler getInstance(Context appContext)
  {
    // Checked again inside the lock so two threads racing on the first call build only one
    // handler; later calls ignore their context.
    if (instance == null)
    {
      synchronized (CrashHandler.class)
      {
        if (instance == null)
        {
          instance = new CrashHandler(appContext);
        }
      }
    }
    return instance;
  }

  public synchronized void install()
  {
    if ((this.appContext != null) && (!this.installed))
    {
      this.installed = true;
      // Saved before the default is replaced so the chain can continue to the earlier handler.
      this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(this);
      supportedAdNetworks = Version.getSDKSupported(true);
      
      // An empty network list (no supported ad network SDK in the app) is stored as "NA" so
      // reports never carry a blank value.
      if (("".equals(supportedAdNetworks)))
      {
        supportedAdNetworks = "NA";
      }
      

      // getDir creates the adm_assets folder if needed; crashDir is only a path under it, and no
      // file is created here.
      File homeDir = this.appContext.getDir("adm_assets", Context.MODE_PRIVATE);
      try
      {
        this.crashDir = new File(homeDir.getAbsoluteFile(), "admarvel_crashes");
      } catch (Exception e) {
    	  e.printStackTrace();
      }
    }
  }

  /**
   * Runs on a background thread and sends at most one stored report per call, because loadReport
   * reads only the first stored report and deletes its file. Send failures are ignored, so that
   * report is gone even when the send fails.
   */
  public void submitReports()
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
      
        CrashReport report = ReportStorage.loadReport(appContext);
        JSONObject socomaReport = ReportBuilder.buildReport(appContext, report);
        if (socomaReport != null)
        {
          try
          {
            ReportSender submitter = new ReportSender(new URL("https://metrics.example/metrics"));
            submitter.send(socomaReport.toString());
          }
          catch (Exception e)
          {
        
          }
        }
      }
    }).start();
  }

  @Override
  public void uncaughtException(Thread t, Throwable e)
  {
    try
    {
      // Report building runs on a new thread; if starting it fails, the crash goes straight to the
      // earlier handler or the process exits.
      Thread thread = new Thread(new CrashTask(t, e, this));
      thread.start();
    }
    catch (Exception exception)
    {
      if (this.previousHandler != null)
        this.previousHandler.uncaughtException(t, e);
      else
        System.exit(1);
    }
  }

  private static class CrashTask
    implements Runnable
  {
    private final CrashHandler handler;
    private final Thread thread;
    private final Throwable throwable;

    public CrashTask(Thread thread, Throwable throwable, CrashHandler handler)
    {
      this.handler = handler;
      this.thread = thread;
      this.throwable = throwable;
    }

    /**
     * Returns the full printed trace including causes, or null for a null throwable or a print
     * failure.
     */
    private String stackTraceOf(Throwable throwable)
    {
      String trace = null;
      if (throwable != null)
      {
        try
        {
          StringWriter writer = new StringWriter();
          throwable.printStackTrace(new PrintWriter(writer));
          trace = writer.toString();
        }
        catch (Exception e)
        {
     
        }
      }
      return trace;
    }

    private boolean mentionsAdmarvel(String stack)
    {
      // Case-sensitive match, so only traces containing lowercase admarvel, as in the com.admarvel
      // package names, count.
      return (stack != null) && (stack.indexOf("admarvel") != -1);
    }

    @Override
    public void run()
    {
      try
      {
        CrashReport report;
        if ((this.handler != null) && (this.handler.appContext != null))
        {
          Context context = this.handler.appContext;
          if (CrashHandler.pendingReport != null)
          {
            report = CrashHandler.pendingReport;
          }
          else
          {
            report = new CrashReport();
          }

          String stack = stackTraceOf(this.throwable);
          if (stack != null)
          {
            // Crashes not linked to admarvel save nothing but are still passed on below.
            if (mentionsAdmarvel(stack) == true)
            {
              report.stackTrace = stack;
              try
              {
                // For a result of {80, 2} the field becomes "80_2"; a shorter array leaves the
                // field unset.
                int[] batteryStatus = DeviceUtils.getBatteryStatus(context);
                report.deviceBatteryStatus = batteryStatus[0] + "_" + batteryStatus[1];
              }
              catch (IndexOutOfBoundsException e)
              {
               
              }
              report.deviceNetworkType = DeviceUtils.getNetworkType(context);
              report.deviceUserAgent = DeviceUtils.getUserAgent(context);
              if (this.handler.deviceId != null)
              {
                report.deviceUniqueId=this.handler.deviceId;
              }
              report.deviceScreenHeight = String.valueOf(DeviceUtils.getScreenHeight(context));
              report.deviceScreenWidth = String.valueOf(DeviceUtils.getScreenWidth(context));
              // Every orientation other than landscape is reported as portrait.
              if (DeviceUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
              {
                report.currentInterfaceOrientation = "landscape";
              }
              else
              {
                report.currentInterfaceOrientation = "portrait";
              }
              if (context != null)
              {
                report.bundleIdentifier = context.getPackageName();
              }
              report.supportedAdNetworks = this.handler.supportedAdNetworks;
              // Supported orientations are read only when the context is an Activity; otherwise
              // the field keeps its earlier value.
              if ((context instanceof Activity))
              {
                String orientations = DeviceUtils.getSupportedOrientations((Activity) context);
                // Longer tokens are replaced first: doing "90" before "-90" would give
                // "-landscape", and doing "0" before "180" would give "18portrait". For example
                // "0,-90" becomes "portrait,reverselandscape".
                orientations = orientations.replace("-90", "reverselandscape");
                orientations = orientations.replace("90", "landscape");
                orientations = orientations.replace("-180", "portrait");
                orientations = orientations.replace("180", "reverseportrait");
                orientations = orientations.replace("0", "portrait");
                report.supportedInterfaceOrientations = orientations;
              }
              ReportStorage.saveReport(report, context);
            }
          }
          // Runs whether or not a report was saved, so the earlier handler still sees every crash
          // that reaches this point.
          if (this.handler.previousHandler != null)
            this.handler.previousHandler.uncaughtException(this.thread, this.throwable);
          else
            System.exit(1);
        }
      }
      catch (Exception exception)
      {
        // A failure while building or saving still hands the crash on instead of swallowing it.
        if (this.handler.previousHandler != null)
          this.handler.previousHandler.uncaughtException(this.thread, this.throwable);
        else
          System.exit(1);
      }
    }
  }
}
