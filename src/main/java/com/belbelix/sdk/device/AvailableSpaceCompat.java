package com.belbelix.sdk.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;

/**
 * Device's Available Space compatibility API
 */
public final class AvailableSpaceCompat {

  /**
   * The strategy used to calculate the remaining extra space of the device
   */
  private interface SpaceStrategy {

    /**
     * Calculates the remaining extra space at a certain location in bytes
     *
     * @param context    A context to access application resources
     * @param dirLocation The absolute path to the directory that we want to check it
     *                    remaining extra space
     * @return remaining space in bytes
     */
    long getAvailableBytes(Context context, String dirLocation);
  }

  /**
   * Legacy strategy
   */
  private static final class LegacyStrategy implements SpaceStrategy {

    @SuppressWarnings("deprecation")
    @Override
    public long getAvailableBytes(Context context, String dirLocation) {
      // StatFs before API 18 only reports block counts and block size, so the byte count is their
      // product.
      final StatFs stat = new StatFs(dirLocation);
      final int availableBlocks = stat.getAvailableBlocks();
      // Widen to long before multiplying; an int product would overflow past 2 GiB, e.g. 1,000,000
      // blocks of 4096 bytes is 4,096,000,000 bytes.
      return (long) availableBlocks * stat.getBlockSize();
    }
  }

  /**
   * API>=18 strategy
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private static final class Api18Strategy implements SpaceStrategy {

    @Override
    public long getAvailableBytes(Context context, String dirLocation) {
      final StatFs stat = new StatFs(dirLocation);
      // Returns a long directly, so no block arithmetic or overflow handling is needed here.
      return stat.getAvailableBytes();
    }
  }

  //holds our strategy with the appropriate version for current device
  private static SpaceStrategy strategy;

  //static block to initialize the best strategy object depending on current sdk version
  static {
    // Chosen once per process when the class loads, so every call uses the same strategy.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      strategy = new Api18Strategy();
    } else {
      strategy = new LegacyStrategy();
    }
  }

  //we don't want this util class to be instantiated
  private AvailableSpaceCompat() {
  }

  /**
   * Calculates the remaining extra space at a certain location in bytes
   *
   * @param context    A context to access application resources
   * @param dirLocation The absolute path to the directory that we want to check it
   *                    remaining extra space
   * @return remaining space in bytes
   */
  public static long getBytes(Context context, String dirLocation) {
    // The context is passed through but neither strategy uses it; only the path matters.
    return strategy.getAvailableBytes(context, dirLocation);
  }

}
