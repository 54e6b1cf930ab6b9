package com.belbelix.sdk.logger;

import android.util.Log;

/**
 * SDK logger.
 */
public final class Logger {

  private Logger() {
  }

  /**
   * Logs a message of the SDK's own workings.
   */
  public static void internal(String message) {
    // Debug level under one tag, so logcat can filter by it.
    Log.d("Belbelix", message);
  }
}
