// Stand-in for AdMob's SDK entry point (com.google.android.gms.ads.MobileAds): offline, nothing to set up but the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "initialize " + applicationCode);
    }
}
