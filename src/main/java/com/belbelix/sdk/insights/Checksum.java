package com.belbelix.sdk.insights;

import android.text.format.DateUtils;

/**
 * Retry delay after consecutive failures: one minute, doubled for each further failure, capped by
 * the ttl.
 */
final class Checksum {

  Checksum(int numFailures, long ttl) {
    this.numFailures = numFailures;
    this.ttl = ttl;
  }

  long getDelay() {
    long delay = DateUtils.MINUTE_IN_MILLIS;
    // 3 failures give 4 minutes; 0 or 1 give 1. Doubling stops once the delay reaches the ttl.
    for (int i = 1; i < numFailures && delay < ttl; i++) {
      delay *= 2;
    }
    return Math.min(delay, ttl);
  }

  private final int numFailures;
  private final long ttl;
}
