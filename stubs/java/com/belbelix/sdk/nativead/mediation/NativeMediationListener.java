// Stands in for the ad SDK's native mediation listener.
package com.belbelix.sdk.nativead.mediation;

import com.belbelix.sdk.mediation.MediationListener;

import java.util.List;

public interface NativeMediationListener extends MediationListener {
    void onStartLoad();

    void onBannerLoaded();

    void onBannerShow(List<String> impressionUrls);

    void onBannerClicked(List<String> clickUrls, List<String> impressionUrls);

    void onBannerClose();

    void onVideoComplete();
}
