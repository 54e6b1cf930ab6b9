// Stands in for the ad SDK's listener of video caching results.
package com.belbelix.sdk.nativead.video.listener;

import com.belbelix.sdk.nativead.model.AdData;

public interface VideoCacheListener {
    void onVideoCached(AdData adData);

    void onVideoCacheFailed(AdData adData);
}
