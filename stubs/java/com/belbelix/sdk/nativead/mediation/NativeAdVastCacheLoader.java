// Stands in for the ad SDK's video cache: copies the media file (file, content or resource URI) into the cache folder and publishes the result.
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.VastMediaModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeAdVastCacheLoader {
    private final Context context;

    public NativeAdVastCacheLoader(Context context) {
        this.context = context;
    }

    /** The result reaches subscribers on the main thread, after the caller has subscribed. */
    public void load(VastMediaModel mediaModel) {
        Bundle extras = new Bundle();
        extras.putString(VastMediaLoadingEventSubscriber.EXTRA_URL, mediaModel.mediaUrl);
        File file = new File(context.getCacheDir(), "vast-" + Integer.toHexString(mediaModel.mediaUrl.hashCode()));
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(mediaModel.mediaUrl));
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            extras.putString(VastMediaLoadingEventSubscriber.EXTRA_VALUE, file.getPath());
            EventManager.getInstance().publish(VastMediaLoadingEventSubscriber.ACTION_LOADED, extras);
        } catch (IOException | RuntimeException e) {
            extras.putString(VastMediaLoadingEventSubscriber.EXTRA_VALUE, String.valueOf(e.getMessage()));
            EventManager.getInstance().publish(VastMediaLoadingEventSubscriber.ACTION_ERROR, extras);
        }
    }
}
