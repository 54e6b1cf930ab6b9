// Stand-in for AppLovin's SDK entry point (com.applovin.sdk.AppLovinSdk): offline, nothing to set up.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "initialize for " + context.getPackageName());
    }
}
