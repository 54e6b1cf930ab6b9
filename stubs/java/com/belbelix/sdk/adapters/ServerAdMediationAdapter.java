// Stands in for the ad SDK's server mediation adapter: requests the ad, then loads it through the adapter made from the response.
package com.belbelix.sdk.adapters;

import android.content.Context;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.network.GetAdLoadable;

import java.io.IOException;

public abstract class ServerAdMediationAdapter implements MediationAdapter, GetAdLoadable.Listener {
    protected final Context context;
    protected final MediationListener mediationListener;
    protected MediationAdapter adapter;
    protected boolean isDestroyed;
    private final GetServerAdCommand getServerAdCommand;
    private final GetAdLoadable adLoadable;

    protected ServerAdMediationAdapter(Context context, GetServerAdCommand getServerAdCommand,
                                       GetAdLoadable adLoadable, MediationListener mediationListener) {
        this.context = context;
        this.getServerAdCommand = getServerAdCommand;
        this.adLoadable = adLoadable;
        this.mediationListener = mediationListener;
    }

    protected abstract MediationAdapter initBelbelixAdapter(ShowAdCommand command) throws InvalidConfigurationException;

    @Override
    public void loadAd() {
        if (!isDestroyed) {
            adLoadable.load(getServerAdCommand, this);
        }
    }

    @Override
    public void onAdLoaded(ShowAdCommand command) {
        if (isDestroyed) {
            return;
        }
        try {
            adapter = initBelbelixAdapter(command);
        } catch (InvalidConfigurationException e) {
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        adapter.loadAd();
    }

    @Override
    public void onAdFailedToLoad(IOException e) {
        if (!isDestroyed) {
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void interruptLoadAd() {
        if (adapter != null) {
            adapter.interruptLoadAd();
        } else if (!isDestroyed) {
            isDestroyed = true;
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
        if (adapter != null) {
            adapter.invalidateAd();
        }
    }

    @Override
    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }

    @Override
    public void onActivityPaused() {
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }
}
