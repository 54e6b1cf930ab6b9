// Stands in for the ad SDK's VAST loader: parses the ad's VAST tag at once for its first media file.
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;
import android.util.Xml;

import com.belbelix.sdk.nativead.model.AdData;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class NativeAdVastLoader {
    public interface Listener {
        void onVastLoaded(AdData data);

        void onVastFailedToLoad(IOException e);
    }

    public NativeAdVastLoader(Context context) {
    }

    public void load(AdData adData, Listener listener) {
        String mediaUrl = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(adData.vastTag.content));
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && mediaUrl == null;
                 event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "MediaFile".equals(parser.getName())) {
                    mediaUrl = parser.nextText().trim();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            listener.onVastFailedToLoad(new IOException("bad VAST tag", e));
            return;
        }
        final VastMediaModel media = mediaUrl == null || mediaUrl.isEmpty() ? null : new VastMediaModel(mediaUrl, null);
        listener.onVastLoaded(adData.newBuilder().setVideo(new NativeAdData.Setter<AdData.Video.Builder>() {
            @Override
            public AdData.Video.Builder set(AdData.Video.Builder builder) {
                return builder.setVastModel(new VastModel.Setter<VastModel.Builder>() {
                    @Override
                    public VastModel.Builder set(VastModel.Builder ignored) {
                        return new VastModel.Builder(new VastModel(media));
                    }
                });
            }
        }).build());
    }
}
