// Stands in for the ad SDK's image loader: reads the image at once from its (file, content or resource) URI.
package com.belbelix.sdk.nativeassets.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.belbelix.sdk.nativeassets.model.NativeAdData;

import java.io.IOException;
import java.io.InputStream;

public class NativeAdResourceLoader {
    public interface Listener {
        void onAllResourceLoaded(NativeAdData.AdData adData);

        void onFailedToLoad(IOException e);
    }

    private final Context context;

    public NativeAdResourceLoader(Context context) {
        this.context = context;
    }

    public void load(NativeAdData.AdData adData, Listener listener) {
        NativeAdData.Image image = adData.image;
        if (image != null) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(image.url))) {
                Drawable drawable = Drawable.createFromStream(in, image.url);
                if (drawable == null) {
                    throw new IOException("cannot decode " + image.url);
                }
                image = new NativeAdData.Image(image.url, drawable);
            } catch (IOException | RuntimeException e) {
                listener.onFailedToLoad(e instanceof IOException ? (IOException) e : new IOException(e));
                return;
            }
        }
        listener.onAllResourceLoaded(new NativeAdData.AdData(adData.title, adData.text, image, adData.vastTag));
    }

    /** Loads finish at once, so nothing is pending to cancel. */
    public void release() {
    }
}
