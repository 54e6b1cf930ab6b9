// Stand-in for AerServ's SDK entry point (com.aerserv.sdk.AerServSdk): offline, nothing to set up but the app id.
package com.aerserv.sdk;

import android.app.Activity;
import android.util.Log;

public class AerServSdk {

    public static void init(Activity activity, String appId) {
        Log.i("AerServ", "init " + appId);
    }
}
