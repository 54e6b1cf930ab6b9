// Stands in for the ad SDK's mediation adapter interface.
package com.belbelix.sdk.mediation;

public interface MediationAdapter {
    void onActivityResumed();

    void onActivityPaused();

    void onActivityDestroyed();

    void loadAd();

    void interruptLoadAd();

    void invalidateAd();

    int getUniqueId();
}
