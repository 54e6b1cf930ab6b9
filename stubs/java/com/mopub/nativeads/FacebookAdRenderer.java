// Stand-in for MoPub's renderer of Facebook Audience Network native ads (com.mopub.nativeads.FacebookAdRenderer): draws like the static renderer.
package com.mopub.nativeads;

public class FacebookAdRenderer extends MoPubStaticNativeAdRenderer {

    public FacebookAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
