// Stands in for the ad SDK's impression options: how much of the ad view must show to count.
package com.belbelix.sdk.mediation;

public class ImpressionOptions {
    public final int minVisiblePercent;

    public ImpressionOptions(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }
}
