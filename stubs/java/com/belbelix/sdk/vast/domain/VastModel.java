// Stands in for the ad SDK's VAST model: the parsed tag's media file.
package com.belbelix.sdk.vast.domain;

public class VastModel {
    public interface Setter<T> {
        T set(T builder);
    }

    /** Null when the tag names no media file. */
    public final VastMediaModel mediaModel;

    public VastModel(VastMediaModel mediaModel) {
        this.mediaModel = mediaModel;
    }

    public static class Builder {
        private VastMediaModel mediaModel;

        public Builder(VastModel model) {
            mediaModel = model == null ? null : model.mediaModel;
        }

        public Builder setVastMediaModel(Setter<VastMediaModel.Builder> setter) {
            if (mediaModel != null) {
                mediaModel = setter.set(new VastMediaModel.Builder(mediaModel)).build();
            }
            return this;
        }

        public VastModel build() {
            return new VastModel(mediaModel);
        }
    }
}
