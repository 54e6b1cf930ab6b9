// Stands in for the ad SDK's VAST media file model.
package com.belbelix.sdk.vast.domain;

public class VastMediaModel {
    public final String mediaUrl;
    /** Null until caching has been tried. */
    public final CacheStatus cacheStatus;

    public VastMediaModel(String mediaUrl, CacheStatus cacheStatus) {
        this.mediaUrl = mediaUrl;
        this.cacheStatus = cacheStatus;
    }

    /** Caching results are only awaited for media not yet tried. */
    public boolean isVastEventSubscriberRequired() {
        return cacheStatus == null;
    }

    public static class Builder {
        private final String mediaUrl;
        private CacheStatus cacheStatus;

        Builder(VastMediaModel model) {
            mediaUrl = model.mediaUrl;
            cacheStatus = model.cacheStatus;
        }

        public Builder setCacheStatus(CacheStatus cacheStatus) {
            this.cacheStatus = cacheStatus;
            return this;
        }

        VastMediaModel build() {
            return new VastMediaModel(mediaUrl, cacheStatus);
        }
    }
}
