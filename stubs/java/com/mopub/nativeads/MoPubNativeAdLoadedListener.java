// Stand-in for MoPub's listener of ads placed in a list (com.mopub.nativeads.MoPubNativeAdLoadedListener).
package com.mopub.nativeads;

public interface MoPubNativeAdLoadedListener {
    void onAdLoaded(int position);

    void onAdRemoved(int position);
}
