// Stand-in for MoPub's renderer of Google Play services (AdMob) native ads (com.mopub.nativeads.GooglePlayServicesAdRenderer): draws like the static renderer.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer extends MoPubStaticNativeAdRenderer {

    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
