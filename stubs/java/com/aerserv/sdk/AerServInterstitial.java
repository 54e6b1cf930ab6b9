// Stand-in for AerServ's interstitial (com.aerserv.sdk.AerServInterstitial): offline, a preload is ready at once; show opens a
// plain full-screen placeholder and reports the impression.
package com.aerserv.sdk;

import android.app.Dialog;

public class AerServInterstitial {

    private final AerServConfig config;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.preload) {
            config.fire(AerServEvent.PRELOAD_READY);
        } else {
            show();
        }
    }

    public void show() {
        Dialog dialog = new Dialog(config.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(AerServBanner.placeholder(config.context));
        dialog.setCancelable(config.backButton);
        dialog.show();
        config.fire(AerServEvent.AD_IMPRESSION);
    }
}
