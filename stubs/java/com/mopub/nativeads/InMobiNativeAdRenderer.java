// Stand-in for MoPub's renderer of InMobi native ads (com.mopub.nativeads.InMobiNativeAdRenderer): draws like the static renderer.
package com.mopub.nativeads;

public class InMobiNativeAdRenderer extends MoPubStaticNativeAdRenderer {

    public InMobiNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
