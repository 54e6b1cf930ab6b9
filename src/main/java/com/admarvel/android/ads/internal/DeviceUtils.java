package com.admarvel.android.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

/**
 * Device facts for crash reports, read from the platform.
 */
public class DeviceUtils
{
  /**
   * Battery level and BatteryManager status from the sticky battery broadcast; an empty array
   * when there is none.
   */
  public static int[] getBatteryStatus(Context context)
  {
    // A null receiver registers nothing and only returns the current sticky battery broadcast, or
    // null if none has been sent.
    Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (battery == null)
      return new int[0];
    // The level is -1 when the extra is missing. It is on the EXTRA_SCALE scale, which is not
    // necessarily a percentage.
    return new int[] { battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
        battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) };
  }

  /** "wifi", "mobile" or "other" for the connected active network, or "none". */
  public static String getNetworkType(Context context)
  {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Null when no network is active at all.
    NetworkInfo info = manager.getActiveNetworkInfo();
    if ((info == null) || !info.isConnected())
      return "none";
    int type = info.getType();
    return (type == ConnectivityManager.TYPE_WIFI) ? "wifi" : (type == ConnectivityManager.TYPE_MOBILE) ? "mobile" : "other";
  }

  public static String getUserAgent(Context context)
  {
    // The system property holding the platform's default HTTP user agent; null if it is not set.
    return System.getProperty("http.agent");
  }

  public static int getScreenHeight(Context context)
  {
    // In pixels for the current orientation, so width and height swap when the screen rotates.
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static int getScreenWidth(Context context)
  {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
  public static int getOrientation(Context context)
  {
    return context.getResources().getConfiguration().orientation;
  }

  /**
   * The rotations the activity allows, as comma-separated angles: 0 portrait, 90 landscape,
   * -90 reverse landscape, 180 reverse portrait.
   */
  public static String getSupportedOrientations(Activity activity)
  {
    switch (activity.getRequestedOrientation())
    {
      case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: return "0";
      case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: return "90";
      case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: return "-90";
      case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT: return "180";
      // Sensor and user portrait may turn between upright and upside down.
      case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
      case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT: return "0,180";
      case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
      case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE: return "90,-90";
      // Unspecified, sensor, user, full-sensor and any other value allow every rotation.
      default: return "0,90,-90,180";
    }
  }
}
