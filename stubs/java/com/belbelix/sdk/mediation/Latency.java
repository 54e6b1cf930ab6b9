// Stands in for the ad SDK's latency record: time spent loading from the CDN.
package com.belbelix.sdk.mediation;

import android.os.SystemClock;

public class Latency {
    public final long cdnMillis;

    Latency(long cdnMillis) {
        this.cdnMillis = cdnMillis;
    }

    public static class Builder {
        private long cdnStart;
        private long cdnMillis;

        public void startCdnMeasure() {
            cdnStart = SystemClock.elapsedRealtime();
        }

        public void stopCdnMeasure() {
            cdnMillis = SystemClock.elapsedRealtime() - cdnStart;
        }

        public Latency build() {
            return new Latency(cdnMillis);
        }
    }
}
