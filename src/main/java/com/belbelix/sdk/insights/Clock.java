package com.belbelix.sdk.insights;

/**
 * Wall clock time, in milliseconds.
 */
final class Clock {

  private Clock() {
  }

  static long now() {
    // Wall time, so it jumps if the device clock is changed.
    return System.currentTimeMillis();
  }
}
