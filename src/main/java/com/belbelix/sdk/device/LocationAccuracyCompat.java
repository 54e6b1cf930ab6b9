package com.belbelix.sdk.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Device's Location Accuracy compatibility API
 */
public final class LocationAccuracyCompat {

  /**
   * Constant for Location Accuracy 'High'
   */
  public static final String HIGH = "high";

  /**
   * Constant for Location Accuracy 'Sensors Only'
   */
  public static final String SENSORS_ONLY = "sensorsOnly";

  /**
   * Constant for Location Accuracy 'Battery Saving'
   */
  public static final String BATTERY_SAVING = "batterySaving";

  /**
   * Strategy used in order to get the current Location Accuracy of the device
   */
  private interface AccuracyStrategy {

    /**
     * @param context a context to access system's resources
     * @return a String with the accuracy of the device, null if it failed to obtain it
     */
    String getAccuracy(Context context);
  }

  /**
   * API>=19 strategy
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static final class Api19Strategy implements AccuracyStrategy {

    @Override
    public String getAccuracy(Context context) {
      String accuracy = null;
      try {
        final int locationMode
            = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        // Any mode other than these three, such as location off, leaves the result null.
        switch (locationMode) {
          case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
            accuracy = HIGH;
            break;
          case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
            accuracy = SENSORS_ONLY;
            break;
          case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
            accuracy = BATTERY_SAVING;
            break;
        }
      } catch (Settings.SettingNotFoundException e) {
        //do nothing
      }
      return accuracy;
    }
  }


  /**
   * Legacy strategy
   */
  private static final class LegacyStrategy implements AccuracyStrategy {

    @SuppressWarnings("deprecation")
    @Override
    public String getAccuracy(Context context) {
      // Before API 19 the enabled providers are stored as one comma-separated string, so they are
      // matched by substring.
      final String locationProviders =
          Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
      String accuracy = null;
      // A null or empty provider list gives null, matching the contract of reporting failure as
      // null.
      if (!TextUtils.isEmpty(locationProviders)) {
        // Both GPS and network together rank highest, so this check must stay before the
        // single-provider checks.
        if (locationProviders.contains(LocationManager.GPS_PROVIDER) && locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
          accuracy = HIGH;
        } else if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
          // GPS alone maps to sensors only; network alone maps to battery saving below.
          accuracy = SENSORS_ONLY;
        } else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
          accuracy = BATTERY_SAVING;
        }
      }
      return accuracy;
    }
  }

  //holds our strategy with the appropriate version for current device
  private static AccuracyStrategy strategy;

  //static block to initialize the best strategy object depending on current sdk version
  static {
    // Chosen once at class load; API 19 and above read the location mode setting instead of the
    // provider list.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      strategy = new Api19Strategy();
    } else {
      strategy = new LegacyStrategy();
    }
  }

  //we do not want this util class to be instantiated
  private LocationAccuracyCompat() {
  }

  /**
   * @param context a context to access system's resources
   * @return a String with the accuracy of the device, null if it failed to obtain it
   */
  public static String getAccuracy(Context context) {
    return strategy.getAccuracy(context);
  }
}
