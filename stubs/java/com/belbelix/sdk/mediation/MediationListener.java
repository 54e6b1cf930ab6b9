// Stands in for the ad SDK's mediation listener (what every ad format reports).
package com.belbelix.sdk.mediation;

public interface MediationListener {
    void onFailedToLoad(AdapterStatus status);
}
