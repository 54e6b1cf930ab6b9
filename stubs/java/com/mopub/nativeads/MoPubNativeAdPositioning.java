// Stand-in for MoPub's native-ad positioning (com.mopub.nativeads.MoPubNativeAdPositioning): server positioning, with the
// rows an ad server would send answered locally.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }

    public static class MoPubServerPositioning {
        // First ad at row 2, then one every 10 rows (ads included).
        private static final int FIRST = 2;
        private static final int INTERVAL = 10;

        int position(int adIndex) {
            return FIRST + adIndex * INTERVAL;
        }
    }
}
