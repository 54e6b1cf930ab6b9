/*
 * Wraps the native ad adapter that the superclass creates from a show-ad command, and forwards the
 * native and phased-loading calls to it. The inner adapter sits in the inherited adapter field and
 * is cast back to NativeAdAdapter for each call. Until initBelbelixAdapter has created it, the
 * forwarded calls do nothing and isVideoAvailable returns false. The video flag, phased listener
 * and logger are kept only to pass on to the inner adapter.
 */
package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.PhasedLoadable;
import com.belbelix.sdk.network.GetAdLoadable;

public class ServerNativeAdAdapter extends ServerAdMediationAdapter implements NativeMediationAdapter, PhasedLoadable {
    private final boolean videoAllowed;
    @NonNull
    private final MediationLogger logger;
    @Nullable
    private final PhasedLoadable.Listener phasedListener;

    public ServerNativeAdAdapter(@NonNull Context context,
                                 @NonNull GetServerAdCommand getServerAdCommand,
                                 boolean videoAllowed,
                                 @NonNull GetAdLoadable adLoadable,
                                 @Nullable PhasedLoadable.Listener phasedListener,
                                 @NonNull NativeMediationListener mediationListener,
                                 @NonNull MediationLogger logger) {
        // The superclass keeps the context, command, loadable and mediation listener; the native
        // adapter is later built from them.
        super(context, getServerAdCommand, adLoadable, mediationListener);
        this.logger = logger;
        this.videoAllowed = videoAllowed;
        // May be null; the inner adapter then acts as its own phased listener.
        this.phasedListener = phasedListener;
    }

    @Override
    protected MediationAdapter initBelbelixAdapter(ShowAdCommand command) throws InvalidConfigurationException {
        return createNativeAdAdapter(command);
    }

    @Override
    public void renderAdView(@NonNull NativeAdView adView,
                             @NonNull VisibilityChecker checker,
                             @NonNull ImpressionOptions options) {
        // Before initBelbelixAdapter has run there is no inner adapter, and the call does
        // nothing.
        if (adapter != null) {
            ((NativeAdAdapter) adapter).renderAdView(adView, checker, options);
        }
    }

    @Override
    public void clear() {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).clear();
        }
    }

    /**
     * Builds the inner adapter from the command's native data and callbacks; the mediation
     * listener is cast to its native type. This throws InvalidConfigurationException when the
     * command has no native data.
     */
    protected NativeAdAdapter createNativeAdAdapter(ShowAdCommand showAdCommand) throws InvalidConfigurationException {
        return new NativeAdAdapter(context,
                showAdCommand.getNativeData(),
                showAdCommand.getCallbacks(),
                videoAllowed,
                phasedListener,
                (NativeMediationListener) mediationListener,
                logger);
    }

    /**
     * The inner adapter checks the video with the listener passed here, not the phased listener it
     * was built with.
     */
    @Override
    public void checkVideo(@NonNull PhasedLoadable.Listener phasedListener) {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).checkVideo(phasedListener);
        }
    }

    @Override
    public void notifyLoaded() {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).notifyLoaded();
        }
    }

    @Override
    public boolean isVideoAvailable() {
        // Returns false before the inner adapter exists.
        return adapter != null && ((NativeAdAdapter) adapter).isVideoAvailable();
    }

    @Override
    public void handleVideoAvailability(boolean isVideoAvailable) {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).handleVideoAvailability(isVideoAvailable);
        }
    }

    @Override
    public boolean isVideoAllowed() {
        // Answers from the wrapper's own flag, so it does not need the inner adapter.
        return videoAllowed;
    }

    @Override
    public int getUniqueId() {
        return 3;
    }

    @Override
    public void onClose() {
        // The close event goes straight to the mediation listener, checked against the wrapper's
        // destroyed flag, not the inner adapter's.
        if (!isDestroyed) {
            ((NativeMediationListener) mediationListener).onBannerClose();
        }
    }
}
