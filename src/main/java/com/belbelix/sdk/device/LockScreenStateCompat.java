package com.belbelix.sdk.device;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device's Lock Screen enabled/disabled state compatibility API
 */
public final class LockScreenStateCompat {

  /**
   * Strategy used in order to get the current Lock Screen's state
   */
  private interface LockStrategy {

    /**
     * @param context Your context to access system's resources
     * @return true if the Lock Screen is enabled, false if it's disabled, null if couldn't retrieve that information
     */
    Boolean isEnabled(Context context);
  }

  /**
   * On API 23 and later this reports whether a PIN, pattern or password secures the device, and
   * never returns null.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private static final class Api23Strategy implements LockStrategy {

    @Override
    public Boolean isEnabled(Context context) {
      KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
      return km.isDeviceSecure();
    }
  }


  private static final class LegacyStrategy implements LockStrategy {

    @SuppressWarnings("deprecation")
    @Override
    public Boolean isEnabled(Context context) {
      Boolean enabled = null;
      try {
        // Throws SettingNotFoundException when the setting is absent, which is turned into a null
        // result.
        final int code = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED);
        // Only the value 1 counts as enabled; any other stored value reads as disabled.
        enabled = code == 1;
      } catch (Settings.SettingNotFoundException e) {
        //do nothing, we'll return null
      }
      return enabled;
    }
  }

  //holds our strategy with the appropriate version for current device
  private static LockStrategy strategy;

  //static block to initialize the best strategy object depending on current sdk version
  static {
    // Selected once at class load for the life of the process.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      strategy = new Api23Strategy();
    } else {
      strategy = new LegacyStrategy();
    }
  }


  //we do not want this util class to be instantiated
  private LockScreenStateCompat() {
  }

  /**
   * @param context A context to access system's resources
   * @return true if the Lock Screen is enabled, false if it's disabled, null if state couldn't be retrieved
   */
  public static Boolean isEnabled(Context context) {
    // Callers must handle a null result, which only the legacy strategy can produce.
    return strategy.isEnabled(context);
  }
}
