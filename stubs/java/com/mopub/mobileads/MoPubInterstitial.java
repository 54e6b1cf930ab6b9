// Stand-in for MoPub's interstitial (com.mopub.mobileads.MoPubInterstitial): offline, load makes it ready, show opens a plain full-screen placeholder.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private String keywords;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        Log.i("MoPub", "interstitial " + adUnitId + " keywords " + keywords);
        ready = true;
        // Reported before load returns, unlike MoPub, which requests the ad over the network and
        // calls back later.
        listener.onInterstitialLoaded(this);
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        // Tapping the placeholder does nothing, so onInterstitialClicked is never called here.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(MoPubView.placeholder(activity));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        dialog.show();
        listener.onInterstitialShown(this);
        return true;
    }

    public void destroy() {
        ready = false;
    }
}
