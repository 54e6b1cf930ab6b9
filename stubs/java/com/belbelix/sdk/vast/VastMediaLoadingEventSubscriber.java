// Stands in for the ad SDK's subscriber to the caching events of one VAST media URL.
package com.belbelix.sdk.vast;

import android.os.Bundle;

public class VastMediaLoadingEventSubscriber implements EventSubscriber {
    public static final String ACTION_LOADED = "com.belbelix.sdk.vast.MEDIA_LOADED";
    public static final String ACTION_ERROR = "com.belbelix.sdk.vast.MEDIA_ERROR";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_VALUE = "value";

    public interface Listener {
        void onLoaded(String requestUrl, String cachedFilePath);

        void onError(String requestUrl, String message);
    }

    private final String mediaUrl;
    private Listener listener;

    public VastMediaLoadingEventSubscriber(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public static String[] getEventActions() {
        return new String[]{ACTION_LOADED, ACTION_ERROR};
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(String action, Bundle extras) {
        if (listener == null || !mediaUrl.equals(extras.getString(EXTRA_URL))) {
            return;
        }
        if (ACTION_LOADED.equals(action)) {
            listener.onLoaded(mediaUrl, extras.getString(EXTRA_VALUE));
        } else {
            listener.onError(mediaUrl, extras.getString(EXTRA_VALUE));
        }
    }
}
