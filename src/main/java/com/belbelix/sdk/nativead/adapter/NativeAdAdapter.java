/*
 * Adapts one server-supplied native ad to the mediation layer: it loads the ad's images, then,
 * when video is allowed, loads its VAST tag and caches the video, and finally renders the ad and
 * reports load, impression, click, close and video events to the mediation listener. The load runs
 * in phases: resourceLoader calls onAllResourceLoaded, the phased listener (this adapter unless
 * another is given) decides whether to call checkVideo, and vastLoader answers through
 * onVastLoaded or onVastFailedToLoad, which end in onVideoChecked. The adData field holds the
 * current ad state; the load callbacks and the cache callbacks replace it. Once invalidateAd sets
 * destroyed, most listener calls are suppressed.
 */
package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Dumpable;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.mediation.Latent;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ViewImpressionTracker;
import com.belbelix.sdk.mediation.ViewImpressionTrackerManager;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.nativead.mediation.NativeAdVastCacheLoader;
import com.belbelix.sdk.nativead.mediation.NativeAdVastLoader;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.PhasedLoadable;
import com.belbelix.sdk.nativead.model.AdData;
import com.belbelix.sdk.nativead.video.listener.VideoCacheListener;
import com.belbelix.sdk.nativead.video.listener.VideoEventListener;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoader;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;
import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.EventSubscriber;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.widget.NativeVastView;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NativeAdAdapter implements View.OnClickListener, Dumpable, Latent,
        ViewImpressionTracker.Listener, VideoCacheListener, VideoEventListener, NativeAdVastLoader.Listener,
        NativeMediationAdapter, PhasedLoadable, PhasedLoadable.Listener, NativeAdResourceLoader.Listener {

    /**
     * Keeps each MediaLayout created by renderAdView, so that clear can detach the adapter from
     * all of them at once.
     */
    private static class MediaLayoutListenerManager {
        final Map<MediaLayout, VideoEventListener> mediaLayouts = new HashMap<>();

        public void register(@NonNull MediaLayout mediaLayout,
                             @NonNull VideoEventListener listener) {
            // setAdapterListener also makes the layout the vast view's listener, so the layout
            // relays playback events to the given listener.
            mediaLayout.setAdapterListener(listener);
            mediaLayouts.put(mediaLayout, listener);
        }

        public void resetAll() {
            // Each layout drops its listener and clears its vast view; the map is emptied
            // afterwards, so a later resetAll does not touch these layouts again.
            for (MediaLayout mediaLayout : mediaLayouts.keySet()) {
                mediaLayout.reset();
            }
            mediaLayouts.clear();
        }
    }

    /**
     * Turns the cache result for one media URL into an updated copy of the AdData it was built
     * with, and hands that copy to the adapter.
     */
    private static class VastCacheListener implements VastMediaLoadingEventSubscriber.Listener {

        private final AdData adData;
        private final VideoCacheListener cacheListener;

        VastCacheListener(@NonNull final AdData adData,
                          @NonNull final VideoCacheListener cacheListener) {
            this.adData = adData;
            this.cacheListener = cacheListener;
        }

        @Override
        public void onLoaded(@NonNull final String requestUrl,
                             @NonNull final String cachedFilePath) {
            // The cached file path goes into a LOADED status, so the rebuilt media model records
            // where the video was cached.
            final AdData cachedAdData = buildCachedAdData(
                    new CacheStatus(CacheStatus.Status.LOADED, cachedFilePath));
            cacheListener.onVideoCached(cachedAdData);
        }

        @Override
        public void onError(@NonNull final String requestUrl,
                            @NonNull final String message) {
            // An ERROR status carries no path; the adapter's onVideoCacheFailed also marks the
            // video unavailable.
            final AdData cachedAdData = buildCachedAdData(
                    new CacheStatus(CacheStatus.Status.ERROR));
            cacheListener.onVideoCacheFailed(cachedAdData);
        }

        /**
         * Builds from adData's builder and reaches the cache status through three nested setters,
         * from video to VAST model to media model.
         */
        private AdData buildCachedAdData(@NonNull final CacheStatus cacheStatus) {
            return adData.newBuilder()
                    .setVideo(new NativeAdData.Setter<AdData.Video.Builder>() {
                        @Override
                        @NonNull
                        public AdData.Video.Builder set(@NonNull AdData.Video.Builder builder) {
                            return builder.setVastModel(new VastModel.Setter<VastModel.Builder>() {
                                @Override
                                @NonNull
                                public VastModel.Builder set(@NonNull VastModel.Builder builder) {
                                    return builder.setVastMediaModel(
                                            new VastModel.Setter<VastMediaModel.Builder>() {
                                                @Override
                                                @NonNull
                                                public VastMediaModel.Builder set(@NonNull VastMediaModel.Builder builder) {
                                                    return builder.setCacheStatus(cacheStatus);
                                                }
                                            }
                                    );
                                }
                            });
                        }
                    })
                    .build();
        }
    }

    /**
     * A full-size transparent frame holding a fallback image and a VAST video view. Both fill the
     * parent and sit centred; the image is added first, so the video view is drawn over it.
     */
    static class MediaLayout extends RelativeLayout implements NativeVastView.Listener {

        private VideoEventListener listener;

        final ImageView imageView;
        final NativeVastView vastView;

        MediaLayout(final Context context) {
            this(context, null);
        }

        MediaLayout(final Context context, final AttributeSet attrs) {
            this(context, attrs, 0);
        }

        MediaLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            // the layout fills its parent with a transparent background
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            this.setLayoutParams(layoutParams);
            this.setBackgroundColor(Color.TRANSPARENT);

            // image layout params
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            // fallback image, hidden until the video fails
            imageView = new ImageView(context);
            imageView.setLayoutParams(imageParams);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setVisibility(GONE);
            addView(imageView);

            // media layout params
            RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mediaParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            vastView = new NativeVastView(context);
            vastView.setLayoutParams(mediaParams);
            vastView.setBackgroundColor(Color.TRANSPARENT);
            addView(vastView);
        }


        /**
         * The adapter passes itself as the click listener, so a tap on the fallback image counts
         * as an ad click.
         */
        void setImage(@NonNull Drawable drawable, OnClickListener onClickListener) {
            imageView.setImageDrawable(drawable);
            imageView.setOnClickListener(onClickListener);
        }

        void setVast(@Nullable VastModel vastModel) {
            vastView.setVast(vastModel);
        }

        /**
         * Only one listener is kept; registering again replaces it.
         */
        void setAdapterListener(VideoEventListener listener) {
            this.listener = listener;
            vastView.setListener(this);
        }

        /**
         * Once the listener is cleared, later onCompleted and onStarted calls report nothing.
         */
        void reset() {
            listener = null;
            vastView.clear();
        }

        @Override
        public void onClick() {
            // no op
        }

        /**
         * post runs the visibility change on the view's UI thread. With a fallback drawable, the
         * image replaces the video; without one, the whole layout is hidden.
         */
        @Override
        public void onError() {
            post(new Runnable() {

                @Override
                public void run() {
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        imageView.setVisibility(VISIBLE);
                        vastView.setVisibility(GONE);
                    } else {
                        setVisibility(GONE);
                    }
                }
            });
        }

        @Override
        public void onCompleted() {
            if (listener != null) {
                listener.onVideoCompleted();
            }
        }

        /**
         * Makes the whole layout visible again, in case onError hid it, and shows the video over
         * the image before telling the listener.
         */
        @Override
        public void onStarted() {
            this.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            vastView.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onVideoStarted();
            }
        }
    }

    /**
     * Returns null unless the media model needs a subscriber; the subscriber is created for the
     * model's media URL and reports to the given cache listener.
     */
    @Nullable
    private static EventSubscriber createEventSubscriber(@NonNull VastMediaModel mediaModel,
                                                         @NonNull VastCacheListener listener) {
        EventSubscriber eventSubscriber = null;
        if (mediaModel.isVastEventSubscriberRequired()) {
            eventSubscriber = new VastMediaLoadingEventSubscriber(mediaModel.mediaUrl);
            ((VastMediaLoadingEventSubscriber) eventSubscriber).setListener(listener);
        }
        return eventSubscriber;
    }

    /**
     * Finds a previous media layout by its fixed id, detaches its listener, empties it and removes
     * it; it does nothing when none was added.
     */
    private static void removeMediaView(@NonNull NativeAdView nativeAdView) {
        MediaLayout mediaLayout = (MediaLayout) nativeAdView.findViewById(R.id.avo_nativead_media_view);
        if (mediaLayout != null) {
            mediaLayout.reset();
            mediaLayout.removeAllViews();
            nativeAdView.removeView(mediaLayout);
        }
    }

    @NonNull
    private final Callbacks callbacks;
    private final boolean videoAllowed;
    @NonNull
    private final Context context;
    @NonNull
    private final NativeMediationListener mediationListener;
    @NonNull
    private final MediationLogger logger;
    @NonNull
    private final NativeAdData nativeAdData;
    @NonNull
    private final PhasedLoadable.Listener phasedListener;
    @NonNull
    private final MediaLayoutListenerManager mediaLayoutListenerManager;
    @NonNull
    private final ViewImpressionTrackerManager impressionTrackerManager;
    @NonNull
    private final NativeAdResourceLoader resourceLoader;
    @NonNull
    private final Latency.Builder latencyBuilder;
    @NonNull
    private final NativeAdVastLoader vastLoader;
    @NonNull
    private final NativeAdVastCacheLoader vastCacheLoader;
    /**
     * Set only by invalidateAd and never cleared; most listener calls check it first.
     */
    private boolean destroyed;
    /**
     * Null until onAllResourceLoaded; after that, onVastLoaded, onVideoCached and
     * onVideoCacheFailed replace it.
     */
    @Nullable
    private AdData adData;
    /**
     * Kept so that invalidateAd can unsubscribe it from the EventManager; stays null when the
     * media model needs no subscriber.
     */
    @Nullable
    private EventSubscriber eventSubscriber;
    /**
     * True once handleVideoAvailability finds a media model; onVideoCacheFailed sets it back to
     * false.
     */
    private boolean videoAvailable;

    public NativeAdAdapter(@NonNull Context context,
                           @NonNull NativeAdData nativeAdData,
                           @NonNull Callbacks callbacks,
                           boolean videoAllowed,
                           @Nullable PhasedLoadable.Listener phasedListener,
                           @NonNull NativeMediationListener mediationListener,
                           @NonNull MediationLogger logger) throws InvalidConfigurationException {

        this(context, nativeAdData, callbacks, videoAllowed, new NativeAdResourceLoader(context), new NativeAdVastCacheLoader(context),
                new Latency.Builder(), phasedListener, mediationListener, logger);
    }

    /**
     * Takes the resource loader, cache loader and latency builder as parameters, so they can be
     * supplied from outside; the VAST loader is always created here.
     */
    NativeAdAdapter(@NonNull Context context,
                    @NonNull NativeAdData nativeAdData,
                    @NonNull Callbacks callbacks,
                    boolean videoAllowed,
                    @NonNull NativeAdResourceLoader resourceLoader,
                    @NonNull NativeAdVastCacheLoader vastCacheLoader,
                    @NonNull Latency.Builder latencyBuilder,
                    @Nullable PhasedLoadable.Listener phasedListener,
                    @NonNull NativeMediationListener mediationListener,
                    @NonNull MediationLogger logger) throws InvalidConfigurationException {

        // A null ad payload is rejected with a configuration exception before any field is set.
        if (nativeAdData == null) {
            throw new InvalidConfigurationException("Received wrong data for server native controller");
        }

        this.videoAllowed = videoAllowed;
        this.context = context;
        this.mediationListener = mediationListener;
        this.logger = logger;
        // Without an outside phased listener, the adapter drives its own phases through
        // onResourcesLoaded and onVideoChecked.
        this.phasedListener = phasedListener == null ? this : phasedListener;

        this.nativeAdData = nativeAdData;
        this.callbacks = callbacks;
        this.resourceLoader = resourceLoader;
        this.latencyBuilder = latencyBuilder;
        this.vastCacheLoader = vastCacheLoader;

        this.vastLoader = new NativeAdVastLoader(context);

        impressionTrackerManager = new ViewImpressionTrackerManager();
        mediaLayoutListenerManager = new MediaLayoutListenerManager();
    }

    @Override
    public void onActivityResumed() {
        // ignore
    }

    @Override
    public void onActivityPaused() {
        // ignore
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    public void loadAd() {
        loadResources(phasedListener);
    }

    /**
     * An interrupt during loading invalidates the adapter and reports an error; once destroyed is
     * set, a second interrupt reports nothing.
     */
    @Override
    public void interruptLoadAd() {
        if (!destroyed) {
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }


    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView,
                             @NonNull VisibilityChecker checker,
                             @NonNull ImpressionOptions options) {
        // Rendering before onAllResourceLoaded has stored adData only logs an error.
        if (adData == null) {
            logger.error("[Belbelix] nativeAd is not available for showing");
            return;
        }
        NativeAdData.AdData coreAdData = adData.coreAdData;
        VastModel vastModel = adData.getVastModel();
        MediaLayout mediaLayout = null;

        // The previous media layout is removed first, so rendering into the same view again leaves
        // only one media layout.
        removeMediaView(nativeAdView);

        // Video needs all three conditions: for example, with video allowed and a VAST model but
        // no media container view, the ad renders without a media layout.
        boolean showVideo = videoAllowed &&
                nativeAdView.getMediaContainerView() != null &&
                vastModel != null;

        if (showVideo) {
            mediaLayout = createMediaLayout(nativeAdView.getContext(),
                    mediaLayoutListenerManager,
                    vastModel,
                    coreAdData.image != null
                            ? coreAdData.image.drawable
                            : null);
        }

        // mediaLayout is null when no video is shown.
        nativeAdView.renderAdData(coreAdData, null, mediaLayout);


        // A failure to register for impression tracking is only logged; the render goes on.
        boolean added = impressionTrackerManager.add(nativeAdView,
                this, options, checker);

        if (!added) {
            logger.error("[Belbelix] nativeAd was unable to track impression");
        }

        // Every clickable view reported by the ad view gets this adapter as its click listener.
        setClickListeners(nativeAdView.getClickableViews());

    }

    /**
     * Helper method to clear resources
     */
    @Override
    public void invalidateAd() {
        // destroyed is set before anything is released, so callbacks that arrive while or after
        // resources are freed are dropped by their destroyed checks.
        destroyed = true;
        resourceLoader.release();
        EventManager.getInstance().unsubscribe(eventSubscriber);
        clear();
    }

    /**
     * Helper method to clean up resources
     */
    @Override
    public void clear() {
        // Unlike invalidateAd, this leaves destroyed and adData unchanged, so renderAdView can
        // still draw the ad afterwards.
        impressionTrackerManager.clear();
        mediaLayoutListenerManager.resetAll();
    }

    /**
     * Called by the impression tracker when the native ad view records an impression
     *
     * @param adView the ui component representing the view
     */
    @Override
    public void recordImpression(View adView) {
        if (!destroyed) {
            // Reports the same impression URLs that onVideoStarted reports.
            mediationListener.onBannerShow(callbacks.impressionUrls);
        }
    }

    @Override
    public void onClick(View view) {
        if (!destroyed) {
            mediationListener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
            // The click is reported first, then the destination URL is opened with the adapter's
            // context.
            nativeAdData.openDestinationUrl(context);
        }
    }

    @Override
    public void onClose() {
        if (!destroyed) {
            mediationListener.onBannerClose();
        }
    }

    @Override
    public void dump(Printer pw, String prefix) {
        // Prints the adapter with its identity hash in hex, then the impression trackers under the
        // same prefix.
        pw.println(prefix + "BelbelixNativeAdapter (" + this.toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        impressionTrackerManager.dump(pw, prefix);
    }

    @Override
    public String toString() {
        return super.toString() +
                "; isDestroyed:" + destroyed +
                "; isVideoAllowed:" + videoAllowed +
                "; isVideoAvailable:" + videoAvailable;
    }

    @Override
    public Latency getLatency() {
        // Latency comes from the CDN measure started in loadResources and stopped in
        // onAllResourceLoaded or onFailedToLoad.
        return latencyBuilder.build();
    }

    /**
     * Takes the native data and loads its images
     */
    public void loadResources(@NonNull PhasedLoadable.Listener phasedListener) {
        // The resource loader reports back to this adapter through onAllResourceLoaded or
        // onFailedToLoad, and not to the phased listener passed in.
        if (!destroyed) {
            mediationListener.onStartLoad();
            latencyBuilder.startCdnMeasure();
            resourceLoader.load(nativeAdData.adData, this);
        }
    }

    @Override
    public void checkVideo(@NonNull PhasedLoadable.Listener phasedListener) {
        // The VAST tag is loaded only when it has non-empty content; its result goes to the field
        // phasedListener through onVastLoaded or onVastFailedToLoad. Otherwise, the listener
        // passed in hears at once that there is no video.
        if (adData != null && adData.vastTag != null &&
                !TextUtils.isEmpty(adData.vastTag.content)) {
            vastLoader.load(adData, this);
        } else {
            phasedListener.onVideoChecked(false, this);
        }
    }

    @Override
    public boolean isVideoAllowed() {
        return videoAllowed;
    }

    @Override
    public void notifyLoaded() {
        if (!destroyed) {
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public boolean isVideoAvailable() {
        return videoAvailable;
    }

    @Override
    public void handleVideoAvailability(boolean isVideoAvailable) {

        // A media model counts only when video is allowed, the check found video, and adData is
        // set. For example, with video allowed and isVideoAvailable true but no media model in
        // adData, videoAvailable ends up false.
        VastMediaModel mediaModel = null;
        if (videoAllowed && isVideoAvailable && adData != null) {
            mediaModel = adData.getMediaModel();
        }
        if (mediaModel != null) {
            videoAvailable = true;
            eventSubscriber = createEventSubscriber(mediaModel, new VastCacheListener(adData, this));
            // Caching starts only when the media model asks for an event subscriber and the adapter
            // is not invalidated, since nothing would unsubscribe it; otherwise the video is marked
            // available without caching.
            if (eventSubscriber != null && !destroyed) {
                vastCacheLoader.load(mediaModel);
                EventManager.getInstance().subscribe(eventSubscriber,
                        VastMediaLoadingEventSubscriber.getEventActions());
            }
        } else {
            videoAvailable = false;
        }
    }

    /**
     * Called when all resources are loaded
     *
     * @param newAdData the new adData
     */
    @Override
    public void onAllResourceLoaded(@NonNull NativeAdData.AdData newAdData) {
        // Stops the CDN measure even after invalidation, then wraps the loaded data in AdData
        // before handing control to the phased listener.
        latencyBuilder.stopCdnMeasure();

        adData = new AdData.Builder(newAdData).build();
        phasedListener.onResourcesLoaded(this);
    }

    @Override
    public void onFailedToLoad(@NonNull IOException e) {
        // After invalidation, a load failure is ignored, and latency and mediation listeners hear
        // nothing.
        if (!destroyed) {
            latencyBuilder.stopCdnMeasure();
            logger.error("[Belbelix] failed to load images", e);
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void onVideoStarted() {
        if (!destroyed) {
            mediationListener.onBannerShow(callbacks.impressionUrls);
        }
    }

    @Override
    public void onResourcesLoaded(@NonNull PhasedLoadable loadable) {
        if (!destroyed) {
            // Without video, the ad counts as loaded at once; with video allowed, checkVideo(this)
            // ends in onVideoChecked, which reports the load.
            if (videoAllowed) {
                checkVideo(this);
            } else {
                mediationListener.onBannerLoaded();
            }
        }
    }

    @Override
    public void onVideoCompleted() {
        if (!destroyed) {
            mediationListener.onVideoComplete();
        }
    }

    @Override
    public void onVideoChecked(boolean videoAvailable, @NonNull PhasedLoadable loadable) {
        // Availability is settled first, so isVideoAvailable and the video cache are set up before
        // the mediation listener hears that the ad loaded.
        handleVideoAvailability(videoAvailable);
        notifyLoaded();
    }

    @Override
    public void onVideoCached(@NonNull AdData adData) {
        // The rebuilt data carries the LOADED cache status and file path for later renders.
        this.adData = adData;
    }

    @Override
    public void onVideoCacheFailed(@NonNull AdData adData) {
        // The rebuilt data keeps the ERROR status, and the video is no longer reported as
        // available.
        this.adData = adData;
        videoAvailable = false;
    }

    @Override
    public void onVastLoaded(@NonNull AdData data) {
        // adData is replaced before the check, so the media model read here comes from the loaded
        // VAST data.
        adData = data;
        VastMediaModel mediaModel = adData.getMediaModel();
        if (mediaModel != null) {
            phasedListener.onVideoChecked(true, this);
        } else {
            // a vastModel exists but we don't have any media URL info
            phasedListener.onVideoChecked(false, this);
        }
    }

    @Override
    public void onVastFailedToLoad(@NonNull IOException e) {
        phasedListener.onVideoChecked(false, this);
    }

    @Override
    public int getUniqueId() {
        return 3;
    }

    /**
     * A view that already had a click listener has it replaced by this adapter.
     */
    private void setClickListeners(@NonNull Collection<View> clickableViews) {
        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(this);
        }
    }

    /**
     * The fixed id lets removeMediaView find this layout later. The layout is registered before
     * the VAST model is set, so the vast view already has its listener when it gets the model.
     */
    @NonNull
    private MediaLayout createMediaLayout(@NonNull final Context context,
                                          @NonNull final MediaLayoutListenerManager mediaLayoutListenerManager,
                                          @NonNull final VastModel vastModel,
                                          @Nullable final Drawable imageDrawable) {
        MediaLayout mediaLayout = new MediaLayout(context);
        mediaLayout.setId(R.id.avo_nativead_media_view);
        mediaLayoutListenerManager.register(mediaLayout, this);
        mediaLayout.setVast(vastModel);
        if (imageDrawable != null) {
            mediaLayout.setImage(imageDrawable, this);
        }
        return mediaLayout;
    }

}
