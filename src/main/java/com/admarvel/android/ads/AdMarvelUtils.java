package com.admarvel.android.ads;

import android.app.Activity;

import com.admarvel.android.ads.internal.crash.CrashHandler;

import java.util.Map;

public class AdMarvelUtils
{
  /**
   * Installs the crash handler for the application context and submits the reports that earlier
   * crashes stored. The targeting parameters play no part in crash reporting.
   */
  public static void initialize(Activity activity, Map<String, String> targetParams)
  {
    CrashHandler handler = CrashHandler.getInstance(activity.getApplicationContext());
    // Installed before submitting, so a crash during submission is also handled.
    handler.install();
    handler.submitReports();
  }
}
