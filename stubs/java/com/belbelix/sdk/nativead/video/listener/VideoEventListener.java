// Stands in for the ad SDK's listener of video playback events.
package com.belbelix.sdk.nativead.video.listener;

public interface VideoEventListener {
    void onVideoStarted();

    void onVideoCompleted();
}
