// Stand-in for MoPub's loaded native ad (com.mopub.nativeads.NativeAd): a plain placeholder ad; prepare records its impression.
package com.mopub.nativeads;

import android.util.Log;
import android.view.View;

public class NativeAd {

    private final String adUnitId;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    String getTitle() {
        return "Ad";
    }

    String getText() {
        return "Sponsored (" + adUnitId + ")";
    }

    String getCallToAction() {
        return "Learn more";
    }

    public void prepare(View view) {
        Log.i("MoPub", "native ad " + adUnitId + " impression");
    }
}
