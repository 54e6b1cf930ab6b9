// Stands in for the ad SDK's phased loading (resources, then the video check, then loaded).
package com.belbelix.sdk.nativead.mediation;

public interface PhasedLoadable {
    interface Listener {
        void onResourcesLoaded(PhasedLoadable loadable);

        void onVideoChecked(boolean videoAvailable, PhasedLoadable loadable);
    }

    void checkVideo(Listener phasedListener);

    void notifyLoaded();

    boolean isVideoAvailable();

    void handleVideoAvailability(boolean isVideoAvailable);

    boolean isVideoAllowed();
}
