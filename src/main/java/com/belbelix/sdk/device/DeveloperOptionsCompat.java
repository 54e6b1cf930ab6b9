package com.belbelix.sdk.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device's Developer Options compatibility API
 */
public final class DeveloperOptionsCompat {

  /**
   * The strategy used in order to check if the device's Developer Options
   * are enabled
   */
  private interface SettingsStrategy {

    /**
     *
     * @param context A context to access application resources
     * @return true if the device's Developer Options are enabled, false otherwise
     */
    boolean isEnabled(Context context);
  }

  /**
   * The API>=17 strategy
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private static final class Api17Strategy implements SettingsStrategy {

    @Override
    public boolean isEnabled(Context context) {
      // On API 17 and later this setting lives in Settings.Global; a missing setting falls back to
      // 0, which reads as disabled.
      int state = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
      // Any non-zero value counts as enabled, not only 1.
      return state != 0;
    }
  }

  /**
   * The API=16 strategy
   */
  @SuppressWarnings("deprecation")
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private static final class Api16Strategy implements SettingsStrategy {

    @Override
    public boolean isEnabled(Context context) {
      // On API 16 the same setting is read from Settings.Secure, with the same default of 0 when
      // absent.
      int state = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);
      return state != 0;
    }
  }

  /**
   * The strategy used for all versions before API 16, always reports disabled
   */
  private static final class NoOpStrategy implements SettingsStrategy {

    @Override
    public boolean isEnabled(Context context) {
      // Before API 16 there is no setting to read, so this always reports disabled.
      return false;
    }
  }

  //holds our strategy with the appropriate version for current device
  private static SettingsStrategy strategy;

  //static block to initialize the best strategy object depending on current sdk version
  static {
    // The order matters: API 17 and above is tested first, so the equality check below matches API
    // 16 only.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      strategy = new Api17Strategy();
    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
      strategy = new Api16Strategy();
    } else {
      strategy = new NoOpStrategy();
    }
  }

  //we don't want this util class to be instantiated
  private DeveloperOptionsCompat() {
  }

  /**
   * @param context A context to access application resources
   * @return true if the device's Developer Options are enabled, false otherwise
   */
  public static boolean isDeveloperOptionsEnabled(Context context) {

    // Never throws for a missing setting, because both real strategies read with a default value.
    return strategy.isEnabled(context);
  }
}
