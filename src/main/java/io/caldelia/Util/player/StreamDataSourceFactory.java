/*
 * TrackPlayer calls setDataSource with each stream URL. A fresh header map holding the User-Agent
 * given at construction is built on every call.
 */
package io.caldelia.Util.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens stream URLs with the given User-Agent header.
 */
public class StreamDataSourceFactory implements TrackPlayer.PlayerDataSourceFactory {

    private final Context context;
    private final String userAgent;

    public StreamDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public void setDataSource(MediaPlayer mediaPlayer, String url) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        // An IOException from here propagates to TrackPlayer.prepare, which releases the player,
        // sets it idle and reports the error.
        mediaPlayer.setDataSource(context, Uri.parse(url), headers);
    }
}
