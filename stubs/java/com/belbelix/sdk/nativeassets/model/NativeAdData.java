// Stands in for the ad SDK's native ad assets as the ad server sends them.
package com.belbelix.sdk.nativeassets.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class NativeAdData {
    public interface Setter<T> {
        T set(T builder);
    }

    public static class Image {
        public final String url;
        /** Null until the resource loader has loaded it. */
        public final Drawable drawable;

        public Image(String url, Drawable drawable) {
            this.url = url;
            this.drawable = drawable;
        }
    }

    public static class VastTag {
        /** The VAST XML document. */
        public final String content;

        public VastTag(String content) {
            this.content = content;
        }
    }

    public static class AdData {
        public final String title;
        public final String text;
        public final Image image;
        public final VastTag vastTag;

        public AdData(String title, String text, Image image, VastTag vastTag) {
            this.title = title;
            this.text = text;
            this.image = image;
            this.vastTag = vastTag;
        }
    }

    public final AdData adData;
    public final String destinationUrl;

    public NativeAdData(AdData adData, String destinationUrl) {
        this.adData = adData;
        this.destinationUrl = destinationUrl;
    }

    public void openDestinationUrl(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(destinationUrl))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
