// Stands in for the ad SDK's ad model: the loaded native assets plus the VAST video once checked.
package com.belbelix.sdk.nativead.model;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

public class AdData {
    public static class Video {
        final VastModel vastModel;

        Video(VastModel vastModel) {
            this.vastModel = vastModel;
        }

        public static class Builder {
            private VastModel vastModel;

            Builder(Video video) {
                vastModel = video == null ? null : video.vastModel;
            }

            public Builder setVastModel(VastModel.Setter<VastModel.Builder> setter) {
                vastModel = setter.set(new VastModel.Builder(vastModel)).build();
                return this;
            }
        }
    }

    public final NativeAdData.AdData coreAdData;
    public final NativeAdData.VastTag vastTag;
    private final Video video;

    AdData(NativeAdData.AdData coreAdData, Video video) {
        this.coreAdData = coreAdData;
        this.vastTag = coreAdData.vastTag;
        this.video = video;
    }

    public VastModel getVastModel() {
        return video == null ? null : video.vastModel;
    }

    public VastMediaModel getMediaModel() {
        VastModel vastModel = getVastModel();
        return vastModel == null ? null : vastModel.mediaModel;
    }

    public Builder newBuilder() {
        return new Builder(coreAdData, video);
    }

    public static class Builder {
        private final NativeAdData.AdData coreAdData;
        private Video video;

        public Builder(NativeAdData.AdData coreAdData) {
            this(coreAdData, null);
        }

        Builder(NativeAdData.AdData coreAdData, Video video) {
            this.coreAdData = coreAdData;
            this.video = video;
        }

        public Builder setVideo(NativeAdData.Setter<Video.Builder> setter) {
            video = new Video(setter.set(new Video.Builder(video)).vastModel);
            return this;
        }

        public AdData build() {
            return new AdData(coreAdData, video);
        }
    }
}
