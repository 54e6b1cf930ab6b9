/*
 * Keeps one MediaPlayer at a time and moves it through IDLE, PREPARING, READY and ENDED, returning
 * to IDLE on error or release. prepare reads AppSettings.currentTrack, so the track must be set
 * before prepare or reload is called. Public methods and MediaPlayer callbacks share this object's
 * lock, and every state change is pushed to listeners while that lock is held.
 */
package io.caldelia.Util.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.google.android.exoplayer.ExoPlayer;

import io.caldelia.Model.Track;
import io.caldelia.Util.AppSettings;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the current track's stream on android.media.MediaPlayer and reports ExoPlayer-style states
 * (ExoPlayer.STATE_*) to its listeners. Playback starts once prepared when playWhenReady is set.
 */
public class TrackPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public interface PlayerListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Opens a stream URL on a MediaPlayer (with whatever headers the stream needs).
     */
    public interface PlayerDataSourceFactory {
        void setDataSource(MediaPlayer mediaPlayer, String url) throws IOException;
    }

    /**
     * Start and pause set playWhenReady; a track counts as playing from its preparation on.
     */
    public class PlayerControl {
        public void start() {
            setPlayWhenReady(true);
        }

        public void pause() {
            setPlayWhenReady(false);
        }

        public boolean isPlaying() {
            synchronized (TrackPlayer.this) {
                return playWhenReady && (state == ExoPlayer.STATE_PREPARING || state == ExoPlayer.STATE_READY);
            }
        }
    }

    private final PlayerDataSourceFactory dataSourceFactory;
    /**
     * Notification iterates over a snapshot, so a listener added during a callback does not get
     * the event in progress.
     */
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final PlayerControl playerControl = new PlayerControl();
    private MediaPlayer mediaPlayer;
    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    /**
     * A seek requested before the stream is ready; onPrepared applies it and then clears it.
     */
    private long pendingPosition;

    public TrackPlayer(PlayerDataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    /**
     * Audio only: there is no video to drop in the background.
     */
    public void setBackgrounded(boolean backgrounded) {
    }

    /**
     * The MediaPlayer is only touched when READY. While PREPARING, onPrepared reads this flag
     * later; while ENDED, nothing restarts. Listeners are notified even when the value did not
     * change.
     */
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (state == ExoPlayer.STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    /**
     * Loads the current track's stream; without a current track the player stays idle.
     */
    public synchronized void prepare() {
        Track track = AppSettings.getInstance().currentTrack;
        // Returns without notifying, leaving the previous player and state as they were.
        if (track == null || track.getStreamUrl() == null) {
            return;
        }
        // Releasing first means callbacks still arriving from the old player fail the mp !=
        // mediaPlayer checks and are ignored.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            dataSourceFactory.setDataSource(mediaPlayer, track.getStreamUrl());
            mediaPlayer.prepareAsync();
            setState(ExoPlayer.STATE_PREPARING);
        } catch (Exception e) {
            releaseMediaPlayer();
            setState(ExoPlayer.STATE_IDLE);
            notifyError(e);
        }
    }

    /**
     * Loads the (new) current track from its start and plays it, also after a pause.
     */
    public synchronized void reload() {
        // Clears any pending seek, so the new track starts from 0.
        pendingPosition = 0;
        playWhenReady = true;
        prepare();
    }

    public synchronized void seekTo(long positionMs) {
        // Only a prepared player can seek; otherwise the position is kept. seekTo(30000) while
        // PREPARING is applied in onPrepared. The int cast limits positions to about 24.8 days in
        // ms.
        if (state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_ENDED) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingPosition = positionMs;
        }
    }

    public synchronized long getCurrentPosition() {
        // Before the stream is ready, this returns the pending seek position.
        return state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_ENDED ? mediaPlayer.getCurrentPosition() : pendingPosition;
    }

    public synchronized long getDuration() {
        return state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_ENDED ? mediaPlayer.getDuration() : 0;
    }

    public synchronized void release() {
        releaseMediaPlayer();
        // Sets the state directly, so listeners are not told about this change to IDLE.
        state = ExoPlayer.STATE_IDLE;
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        // A pending value of 0 needs no seek, because playback already starts at the beginning.
        if (pendingPosition > 0) {
            mp.seekTo((int) pendingPosition);
            pendingPosition = 0;
        }
        if (playWhenReady) {
            mp.start();
        }
        setState(ExoPlayer.STATE_READY);
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        // The player stays ENDED without moving to another track; seekTo still works in this
        // state.
        if (mp == mediaPlayer) {
            setState(ExoPlayer.STATE_ENDED);
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            releaseMediaPlayer();
            setState(ExoPlayer.STATE_IDLE);
            notifyError(new IOException("MediaPlayer error " + what + ", " + extra));
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Leaves the state untouched; each caller sets it afterwards.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int state) {
        this.state = state;
        notifyState();
    }

    /**
     * Runs on the caller's thread while the lock is held. A listener that calls back into this
     * player on the same thread re-enters without blocking.
     */
    private void notifyState() {
        for (PlayerListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void notifyError(Exception e) {
        for (PlayerListener listener : listeners) {
            listener.onError(e);
        }
    }
}
