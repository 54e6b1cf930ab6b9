// Stands in for the ad SDK's ad request: reads the ad server's JSON response from a local (file, content) URI.
package com.belbelix.sdk.network;

import android.content.Context;
import android.net.Uri;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GetAdLoadable {
    public interface Listener {
        void onAdLoaded(ShowAdCommand command);

        void onAdFailedToLoad(IOException e);
    }

    private final Context context;

    public GetAdLoadable(Context context) {
        this.context = context;
    }

    /** Response: {title, text, image, vast, destinationUrl, impressionUrls[], clickUrls[]}. */
    public void load(GetServerAdCommand command, Listener listener) {
        JSONObject json;
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(command.adUrl))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            json = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            listener.onAdFailedToLoad(e instanceof IOException ? (IOException) e : new IOException(e));
            return;
        }
        String image = json.optString("image", null);
        String vast = json.optString("vast", null);
        NativeAdData.AdData adData = new NativeAdData.AdData(json.optString("title"), json.optString("text"),
                image == null ? null : new NativeAdData.Image(image, null),
                vast == null ? null : new NativeAdData.VastTag(vast));
        listener.onAdLoaded(new ShowAdCommand(new NativeAdData(adData, json.optString("destinationUrl")),
                new Callbacks(strings(json.optJSONArray("impressionUrls")), strings(json.optJSONArray("clickUrls")))));
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
