/*
 * Exercises the native ad adapter and its server-backed wrapper under Robolectric. Every listener
 * callback is recorded as a string in events, so tests can assert the exact sequence. Helpers
 * build ad data around a real PNG written to the cache dir, an optional VAST tag with a media URL
 * formatted in, and a view tree bound to title, text, image and media views. Tests cover loading
 * with and without video, rendering and clicks, silence after invalidation, and a server adapter
 * that reads its data from a JSON file URI.
 */
package com.belbelix.sdk.nativead.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.parsers.Callbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdAdapterTest {
    /**
     * A minimal VAST 3.0 document with a single mp4 media file; String.format puts the media URL
     * in place of %s.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
            + "<MediaFile type=\"video/mp4\">%s</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Show and click entries include the URL lists they received, so assertions check which
     * tracking URLs were passed along.
     */
    private final List<String> events = new ArrayList<>();
    private final NativeMediationListener listener = new NativeMediationListener() {
        public void onStartLoad() { events.add("start"); }
        public void onBannerLoaded() { events.add("loaded"); }
        public void onBannerShow(List<String> impressionUrls) { events.add("show " + impressionUrls); }
        public void onBannerClicked(List<String> clickUrls, List<String> impressionUrls) { events.add("click " + clickUrls); }
        public void onBannerClose() { events.add("close"); }
        public void onVideoComplete() { events.add("complete"); }
        public void onFailedToLoad(AdapterStatus status) { events.add("failed " + status); }
    };
    /**
     * Impression URLs first, click URLs second; the show and click events are expected to carry
     * these lists.
     */
    private final Callbacks callbacks = new Callbacks(Arrays.asList("http://t/imp"), Arrays.asList("http://t/click"));

    /**
     * Writes a real 4 by 4 PNG so the image can actually be decoded, and returns its file URI.
     */
    private String imageUri() throws Exception {
        File file = new File(app.getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * Builds data with title, text, image and an optional VAST tag, then calls loadAd right away,
     * so callers see the load events at once.
     */
    private NativeAdAdapter loaded(String imageUrl, String vast, boolean videoAllowed) throws Exception {
        NativeAdData data = new NativeAdData(new NativeAdData.AdData("Title", "Text",
                new NativeAdData.Image(imageUrl, null), vast == null ? null : new NativeAdData.VastTag(vast)),
                "http://example.com/landing");
        NativeAdAdapter adapter = new NativeAdAdapter(app, data, callbacks, videoAllowed, null, listener, new MediationLogger());
        adapter.loadAd();
        return adapter;
    }

    /**
     * Stacks title, text, a 100 by 100 image and a 200 by 100 media frame in a vertical column.
     * bindViews assigns each role, and the render test reads the first three back from
     * getClickableViews in this order.
     */
    private NativeAdView adView(Activity activity) {
        NativeAdView view = new NativeAdView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        TextView text = new TextView(activity);
        ImageView image = new ImageView(activity);
        FrameLayout media = new FrameLayout(activity);
        column.addView(title);
        column.addView(text);
        column.addView(image, 100, 100);
        column.addView(media, 200, 100);
        view.addView(column);
        view.bindViews(title, text, image, media);
        return view;
    }

    @Test
    public void loadReportsLoadedWithVideoAllowedAndNot() throws Exception {
        // A file URI to a file that does not exist, so the media file can never be cached.
        String missingVideo = Uri.fromFile(new File(app.getCacheDir(), "missing.mp4")).toString();
        // With video not allowed, the ad loads but reports no video even though a tag is present.
        NativeAdAdapter noVideo = loaded(imageUri(), String.format(VAST, missingVideo), false);
        assertEquals(Arrays.asList("start", "loaded"), events);
        assertFalse(noVideo.isVideoAvailable());

        events.clear();
        NativeAdAdapter withoutTag = loaded(imageUri(), null, true);
        assertEquals(Arrays.asList("start", "loaded"), events);
        assertFalse(withoutTag.isVideoAvailable());

        events.clear();
        // With video allowed and a tag, video is reported available right after load, before the
        // cache attempt completes.
        NativeAdAdapter video = loaded(imageUri(), String.format(VAST, missingVideo), true);
        assertEquals(Arrays.asList("start", "loaded"), events);
        assertTrue(video.isVideoAvailable());
        // the media file cannot be cached: the video is withdrawn when the cache result arrives
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isVideoAvailable());

        events.clear();
        // A missing image fails the load: the listener gets failed ERROR instead of loaded.
        loaded(Uri.fromFile(new File(app.getCacheDir(), "missing.png")).toString(), null, true);
        assertEquals(Arrays.asList("start", "failed ERROR"), events);
    }

    @Test
    public void renderShowsTheDataAndClickReportsAndOpensTheDestination() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdView view = adView(activity);
        NativeAdAdapter adapter = loaded(imageUri(), String.format(VAST, "file:///nowhere.mp4"), true);
        events.clear();
        // Rendering twice into the same view must still leave one media layout, which the loop
        // below counts by id.
        adapter.renderAdView(view, new VisibilityChecker(), new ImpressionOptions(50));
        adapter.renderAdView(view, new VisibilityChecker(), new ImpressionOptions(50));

        View[] views = view.getClickableViews().toArray(new View[0]);
        assertEquals("Title", ((TextView) views[0]).getText().toString());
        assertEquals("Text", ((TextView) views[1]).getText().toString());
        assertTrue(((ImageView) views[2]).getDrawable() != null);
        int mediaLayouts = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            mediaLayouts += view.getChildAt(i).getId() == R.id.avo_nativead_media_view ? 1 : 0;
        }
        assertEquals(1, mediaLayouts);

        // Attaching the view to a window and idling lets the visibility check run. That fires a
        // single show carrying the impression URLs.
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("show [http://t/imp]"), events);

        // Clicking the title reports the click URLs and starts an ACTION_VIEW for the landing URL.
        views[0].performClick();
        assertEquals("click [http://t/click]", events.get(1));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/landing", intent.getDataString());
    }

    @Test
    public void noCallbackFiresAfterInvalidate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdView view = adView(activity);
        NativeAdAdapter adapter = loaded(imageUri(), null, false);
        adapter.renderAdView(view, new VisibilityChecker(), new ImpressionOptions(50));
        events.clear();

        // After invalidateAd, attaching, clicking, closing, reloading and interrupting must
        // produce no callback and start no activity.
        adapter.invalidateAd();
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        view.getClickableViews().iterator().next().performClick();
        adapter.onClose();
        adapter.loadAd();
        adapter.interruptLoadAd();

        assertEquals(new ArrayList<String>(), events);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serverAdapterPassesCallsToTheAdapterItCreates() throws Exception {
        // The server reply is a JSON file read through a file URI. It carries its own image,
        // landing URL and tracking URLs, separate from the callbacks field.
        File response = new File(app.getCacheDir(), "ad.json");
        try (FileWriter out = new FileWriter(response)) {
            out.write("{\"title\":\"Server title\",\"text\":\"Server text\",\"image\":\"" + imageUri() + "\","
                    + "\"destinationUrl\":\"http://example.com/s\",\"impressionUrls\":[\"http://t/i\"],\"clickUrls\":[\"http://t/c\"]}");
        }
        ServerNativeAdAdapter server = new ServerNativeAdAdapter(app,
                new GetServerAdCommand(Uri.fromFile(response).toString()), true, new GetAdLoadable(app),
                null, listener, new MediationLogger());
        NativeAdView view = adView(Robolectric.buildActivity(Activity.class).setup().get());
        server.renderAdView(view, new VisibilityChecker(), new ImpressionOptions(50));
        // Rendering before loadAd fills nothing, so the title text is still empty.
        assertEquals("", ((TextView) view.getClickableViews().iterator().next()).getText().toString());

        server.loadAd();
        assertEquals(Arrays.asList("start", "loaded"), events);
        assertFalse(server.isVideoAvailable());
        server.renderAdView(view, new VisibilityChecker(), new ImpressionOptions(50));
        View title = view.getClickableViews().iterator().next();
        assertEquals("Server title", ((TextView) title).getText().toString());
        title.performClick();
        // Index 2 because start and loaded come first. The click URL comes from the file, not the
        // callbacks field.
        assertEquals("click [http://t/c]", events.get(2));

        // After invalidation, a click and a close add nothing, so events stays at three entries.
        server.invalidateAd();
        title.performClick();
        server.onClose();
        assertEquals(3, events.size());
    }
}
