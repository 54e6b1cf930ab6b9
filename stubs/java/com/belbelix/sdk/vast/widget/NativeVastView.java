// Stands in for the ad SDK's VAST player view: plays the (cached) media file in a VideoView.
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

public class NativeVastView extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public interface Listener {
        void onClick();

        void onError();

        void onCompleted();

        void onStarted();
    }

    private Listener listener;

    public NativeVastView(Context context) {
        super(context);
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setVast(VastModel vastModel) {
        VastMediaModel media = vastModel == null ? null : vastModel.mediaModel;
        if (media == null) {
            onError(null, 0, 0);
            return;
        }
        CacheStatus cache = media.cacheStatus;
        setVideoPath(cache != null && cache.status == CacheStatus.Status.LOADED ? cache.filePath : media.mediaUrl);
    }

    public void clear() {
        stopPlayback();
        listener = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        start();
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError();
        }
        return true;
    }
}
