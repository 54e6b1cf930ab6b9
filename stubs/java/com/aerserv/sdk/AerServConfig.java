// Stand-in for AerServ's ad request settings (com.aerserv.sdk.AerServConfig).
package com.aerserv.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class AerServConfig {

    final Context context;
    private final String placement;
    private List<String> keywords;
    private AerServEventListener listener;
    boolean preload;
    boolean backButton;

    public AerServConfig(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AerServConfig setKeywords(List<String> keywords) {
        this.keywords = keywords;
        return this;
    }

    public AerServConfig enableBackButton(boolean enabled) {
        backButton = enabled;
        return this;
    }

    void fire(AerServEvent event) {
        Log.i("AerServ", placement + " keywords " + keywords + ": " + event);
        if (listener != null) {
            listener.onAerServEvent(event, Collections.<Object>emptyList());
        }
    }
}
