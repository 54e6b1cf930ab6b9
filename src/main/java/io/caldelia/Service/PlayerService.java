/*
 * Runs music playback as an Android service that owns a TrackPlayer, a MediaSessionCompat and a
 * media-style notification. Commands arrive by three routes: bound clients calling public methods
 * through PlayerBinder, notification buttons whose intents land in onStartCommand, and headset or
 * transport controls delivered to mediaSessionCallback. The current track, playlist, playlist
 * index, shuffle and repeat state live in the shared AppSettings singleton; playTrack writes that
 * state, reloads the player and posts EventBus messages. A one-second timer advances to the next
 * track near the end of each track. Every state change ends in loadArtwork, whose Glide callback
 * rebuilds the notification and media session state and switches foreground mode.
 */
package io.caldelia.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.danikula.videocache.CacheListener;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Model.MessageEventType;
import io.caldelia.Model.Track;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.FirebaseAnalyticsTracker;
import io.caldelia.Util.GoogleAnalyticsHelper;
import io.caldelia.Util.player.StreamDataSourceFactory;
import io.caldelia.Util.player.TrackPlayer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for cache progress, audio capability changes and player events, so all
 * callbacks land on this one instance.
 */
public class PlayerService extends Service
        implements CacheListener, AudioCapabilitiesReceiver.Listener, TrackPlayer.PlayerListener {

    /**
     * Hands bound clients this service instance, so they call its public methods directly in the
     * same process.
     */
    private final IBinder binder = new PlayerBinder();
    /**
     * Runs its task on the Timer's own background thread, not the main thread; onDestroy cancels
     * it.
     */
    private Timer progressTimer;
    /**
     * Null after releasePlayer until preparePlayer builds a new one; getCurrentPosition and
     * getDuration return 0 while it is null.
     */
    public TrackPlayer player;
    /**
     * Set when a new player is built or after onError; preparePlayer calls prepare() once and then
     * clears it.
     */
    private boolean needsPrepare;
    /**
     * Position in ms captured by releasePlayer and passed to seekTo on the next player, so a
     * rebuild resumes at the same point.
     */
    private long savedPosition;

    /**
     * Lets code running on the Timer or playback threads hand Glide work to the main thread.
     */
    private Handler mainHandler;
    private PlaybackCallbacks callbacks;

    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Starts null, and equals(null) is false, so the first capability report always counts as a
     * change.
     */
    private AudioCapabilities audioCapabilities;

    /**
     * A Thread can be started only once, so startPlayback starts it only while its state is NEW
     * and calls the player directly after that.
     */
    private Thread playbackThread;

    @Override
    public void onCreate() {
        super.onCreate();

        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getApplicationContext(), this);

        notificationManager = NotificationManagerCompat.from(this);

        // These flags route hardware media buttons and transport controls to mediaSessionCallback.
        mediaSession = new MediaSessionCompat(this, "PlayerService");
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);

        // Builds the player before any client binds, so player is non-null once onCreate returns.
        preparePlayer();

        playbackThread = new Thread(new Runnable() {
            public void run() {
                // By the time this runs the thread is RUNNABLE, not NEW, so this nested
                // startPlayback call takes the branch that starts the player instead of restarting
                // the thread.
                startPlayback();
            }
        });

        mainHandler = new Handler(Looper.getMainLooper());

        progressTimer = new Timer();
        // Starts immediately and repeats every 1000 ms. Example: duration 200000, position 195500,
        // remaining 4500; with advanceNextTrackTime set to 5000 the track advances. Exceptions are
        // caught so that one failing run does not end the Timer thread.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int totalDuration = getDuration();
                int currentPosition = getCurrentPosition();
                int timeRemaining = (totalDuration - currentPosition);

                // A duration that is 0 or negative, including the 0 returned with no player, never
                // triggers an advance.
                if (totalDuration > 0) {
                    try {
                        if (timeRemaining < AppSettings.getInstance().remoteConfig.getLong("advanceNextTrackTime")) {
                            advanceTrack();
                        }
                    } catch (Exception ex) {
                    }
                }
            }

        }, 0, 1000);

    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * PlaybackCallbacks declares no methods, so the stored listener is only kept.
     */
    public void setCallbacks(PlaybackCallbacks listener) {
        callbacks = listener;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents sent by startService in startPlayback and playTrack carry no action and do
        // nothing here beyond keeping the service started.
        if (null != intent) {
            if (intent.getAction() != null) {
                String action = intent.getAction();

                Log.i("ACTION", action);

                // Action strings must match those set in buildAction; any other action is ignored.
                switch (action) {
                    case "io.caldelia.Service.PlayerService.REWIND":
                        skipToPrevious();
                        GoogleAnalyticsHelper.sendEvent("Lock Screen Control", "Previous");
                        break;
                    case "io.caldelia.Service.PlayerService.NEXT":
                        skipToNext();
                        GoogleAnalyticsHelper.sendEvent("Lock Screen Control", "Next");
                        break;
                    case "io.caldelia.Service.PlayerService.PLAY_PAUSE":
                        // The event is logged from the state before the toggle, so the label is
                        // "Pause" while the track is still playing.
                        if (player.getPlayerControl().isPlaying()) {
                            GoogleAnalyticsHelper.sendEvent("Lock Screen Control", "Pause");
                        } else {
                            GoogleAnalyticsHelper.sendEvent("Lock Screen Control", "Play");
                        }

                        togglePlayPause();
                        break;
                    case "io.caldelia.Service.PlayerService.PAUSE":
                        pausePlayback();
                        break;
                }
            }
        }

        // With START_STICKY the system may restart the service with a null intent, which is why
        // the intent and its action are null-checked above.
        return START_STICKY;
    }

    private void togglePlayPause() {
        if(player.getPlayerControl().isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Does nothing without a current track. Glide must be called on the main thread, so the load
     * is posted there, and the bitmap goes to artworkTarget, which refreshes the notification and
     * session state.
     */
    private void loadArtwork() {
        if(AppSettings.getInstance().currentTrack != null) {
            final String artworkUrl = AppSettings.getInstance().currentTrack.getArtworkUrlPlayer();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getApplicationContext())
                            .load(artworkUrl)
                            .asBitmap()
                            .into(artworkTarget);
                }
            });
        }
    }

    private void updatePlaybackState(Bitmap iconBitmap) {
        // Only PLAYING or PAUSED is ever published; buffering and ended states are reported as
        // paused.
        int state = PlaybackStateCompat.STATE_PAUSED;

        if (player.getPlayerControl().isPlaying()) {
            state = PlaybackStateCompat.STATE_PLAYING;
        }

        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setState(state, player.getCurrentPosition(), 1.0f)
                .setActions(PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .build();
        mediaSession.setPlaybackState(playbackState);
    }

    private Notification buildNotification(Bitmap iconBitmap) {
        // Compact-view indices 0, 1 and 2 refer to the actions in the order added below: previous,
        // play/pause, next.
        NotificationCompat.MediaStyle style = new NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2)
                .setMediaSession(mediaSession.getSessionToken());

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        Intent startIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Tapping the notification body opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode, startIntent, 0);

        notificationBuilder
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notificationControlsBackground))
                .setLargeIcon(iconBitmap)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(AppSettings.getInstance().currentTrack.title)
                .setContentText(AppSettings.getInstance().currentTrack.getArtist())
                .setStyle(style)
                .setOngoing(player.getPlayerControl().isPlaying())
                .setShowWhen(false)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .addAction(buildAction(R.drawable.ic_skip_previous, "Previous", "io.caldelia.Service.PlayerService.REWIND"));

        if (player.getPlayerControl().isPlaying()) {
            notificationBuilder.addAction(buildAction(R.drawable.ic_pause_notification, "Pause", "io.caldelia.Service.PlayerService.PLAY_PAUSE"));
        } else {
            notificationBuilder.addAction(buildAction(R.drawable.ic_play_arrow, "Play", "io.caldelia.Service.PlayerService.PLAY_PAUSE"));
        }

        notificationBuilder.addAction(buildAction(R.drawable.ic_skip_next, "Next", "io.caldelia.Service.PlayerService.NEXT"));

        return notificationBuilder.build();
    }

    private android.support.v4.app.NotificationCompat.Action buildAction(int icon, String title, String intentAction) {
        // All actions share request code 1, but Intent equality includes the action string, so
        // each button gets its own PendingIntent.
        Intent serviceIntent = new Intent(getApplicationContext(), PlayerService.class);
        serviceIntent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, serviceIntent, 0);
        return new android.support.v4.app.NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Called at the start of each playTrack; asks for long-term focus on the music stream and
     * reports changes to audioFocusListener.
     */
    public void requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(android.content.Context.AUDIO_SERVICE);

        // Request audio focus for playback
        am.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
    }

    AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };


    /**
     * Valid only for clients in the same process, since getService returns the object itself.
     */
    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }


    public interface PlaybackCallbacks {
    }


    /* MEDIA SESSION STUFF */

    NotificationManagerCompat notificationManager;
    MediaSessionCompat mediaSession;
    /**
     * Shared by notify and startForeground so both act on the same notification.
     */
    int notificationId = 101;
    int requestCode = 1;

    /**
     * Play and pause go to the service methods; onSkipToNext, onSkipToPrevious and onSeekTo only
     * log.
     */
    MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            Log.i("MEDIA_SESSION", "PLAY");
            startPlayback();
            GoogleAnalyticsHelper.sendEvent("Headphone Controls", "Play");
        }

        @Override
        public void onPause() {
            Log.i("MEDIA_SESSION", "PAUSE");
            pausePlayback();
            GoogleAnalyticsHelper.sendEvent("Headphone Controls", "Pause");
        }

        @Override
        public void onSkipToNext() {
            Log.i("MEDIA_SESSION", "NEXT");
        }

        @Override
        public void onSkipToPrevious() {
            Log.i("MEDIA_SESSION", "PREVIOUS");
        }

        @Override
        public void onSeekTo(long pos) {
            Log.i("MEDIA_SESSION", "SEEK");
        }

    };

    /**
     * Glide scales the artwork to 150x150 and calls back on the main thread.
     */
    SimpleTarget<Bitmap> artworkTarget = new SimpleTarget<Bitmap>(150,150) {
        @Override
        public void onResourceReady(Bitmap bitmap,
                      GlideAnimation<? super Bitmap> glideAnimation) {

            try {
                // Reads currentTrack and player; any exception from them or from the system calls
                // is sent to Crashlytics rather than thrown.
                Notification notification = buildNotification(bitmap);

                // Show Notification
                notificationManager.notify(notificationId, notification);

                //Update playback state
                updatePlaybackState(bitmap);

                // Always enters foreground with the new notification, then leaves it when paused;
                // stopForeground(false) keeps the notification visible but lets the system stop
                // the service.
                startForeground(notificationId, notification);

                if(!player.getPlayerControl().isPlaying()) {
                    stopForeground(false);
                }
            } catch(Exception ex) {
                Crashlytics.logException(ex);
            }

        }
    };


    @Override
    public void onDestroy() {
        // The timer is cancelled before the player is released, so no timer run can call
        // advanceTrack afterwards.
        mediaSession.release();
        progressTimer.cancel();

        super.onDestroy();
        releasePlayer();

        if (playbackThread != null) {
            // The field is cleared before the interrupt, so code reading playbackThread afterwards
            // sees null.
            Thread stoppedThread = playbackThread;
            playbackThread = null;
            stoppedThread.interrupt();
        }

    }


    /* PLAYER STUFF */

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Do nothing.
    }

    private TrackPlayer.PlayerDataSourceFactory createDataSourceFactory() {
        // The HTTP user agent comes from remote config, read each time a player is built.
        String userAgent = AppSettings.getInstance().remoteConfig.getString("scStreamUserAgent");
        return new StreamDataSourceFactory(
                this,
                userAgent);
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Rebuilds when there is no player or the capabilities differ; releasePlayer saves the
        // position and preparePlayer seeks back to it.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (player == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer();
        } else if (player != null) {
        }
    }

    private void releasePlayer() {
        if (player != null) {
            savedPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }

        // Cleared even when no player existed.
        AppSettings.getInstance().pendingFlag = false;
    }

    public void preparePlayer() {
        // A new player seeks to savedPosition and is set to play as soon as it is ready.
        if (player == null) {
            player = new TrackPlayer(createDataSourceFactory());
            player.addListener(this);
            player.seekTo(savedPosition);
            player.setPlayWhenReady(true);
            needsPrepare = true;
        }

        // An existing player is prepared again only when onError has set needsPrepare.
        if (needsPrepare) {
            player.prepare();
            needsPrepare = false;
        }

        player.setBackgrounded(false);
    }

    public void startPlayback() {
        // Needs both a player and a current track; otherwise nothing happens. startService keeps
        // the service alive after clients unbind.
        if (player != null && AppSettings.getInstance().currentTrack != null) {
            Intent serviceIntent = new Intent(getApplicationContext(), PlayerService.class);
            startService(serviceIntent);

            if(playbackThread.getState() == Thread.State.NEW) {
                playbackThread.start();
            } else {
                // A one-shot flag in AppSettings: prepare is called once and the flag is cleared.
                if (AppSettings.getInstance().shouldPreparePlayer()) {
                    player.prepare();
                    AppSettings.getInstance().setShouldPreparePlayer(false);
                }

                player.getPlayerControl().start();
            }

            loadArtwork();
        }
    }

    public void pausePlayback() {
        // No-op unless playing. The artwork reload refreshes the notification's play icon and
        // ongoing flag.
        if (player != null && player.getPlayerControl().isPlaying()) {
            player.getPlayerControl().pause();

            loadArtwork();
        }
    }

    public void seekTo(int timeMillis) {
        if (player != null) {
            player.seekTo(timeMillis);
        }
    }

    /**
     * A null track or player returns without effect. An exception in the first block is logged and
     * ends the call before the analytics block; analytics errors are swallowed.
     */
    public void playTrack(Track track) {
        try {
            if (track == null || player == null) {
                return;
            }

            Intent serviceIntent = new Intent(getApplicationContext(), PlayerService.class);
            startService(serviceIntent);

            requestAudioFocus();

            // The track is recorded as current before player.reload() runs.
            AppSettings.getInstance().setCurrentTrack(track);
            AppSettings.getInstance().addTrackPlayed();
            player.reload();

            loadArtwork();

            // Cleared so a later preparePlayer does not call prepare() again on top of the reload.
            needsPrepare = false;

            EventBus.getDefault().post(
                    new MessageEvent(MessageEventType.RelatedTracksUpdate));

            EventBus.getDefault().post(
                    new MessageEvent(MessageEventType.PlayerControlsRefresh));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            return;
        }

        try {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(track.title)
                    .putContentType("Played Track")
            );

            FirebaseAnalyticsTracker.getInstance().logPlayTrack(track);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        Log.i("CACHE AVAILABLE", String.format("onCacheAvailable. percents: %d, file: %s, url: %s",
                percentsAvailable, file, url));

    }

    public int getCurrentPosition() {
        // Milliseconds are cast from long to int, which holds for lengths under about 24.8 days.
        return player != null ? (int)player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null ? (int)player.getDuration() : 0;
    }


    // TrackPlayer.PlayerListener implementation

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";

                Log.i("PLAYER", "TRACK ENDED");
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                break;
            default:
                text += "unknown";
                break;
        }
        Log.i("PLAYER STATE", text);
    }

    @Override
    public void onError(Exception e) {
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
        }
        // The next preparePlayer call re-prepares the existing player because of this flag.
        needsPrepare = true;
    }

    /**
     * Runs on the Timer thread. With repeat on, the same track replays; otherwise skipToNext picks
     * the next track. PlaylistRefresh is posted in both cases.
     */
    public void advanceTrack() {
        if (AppSettings.getInstance().repeatEnabled) {
            playTrack(AppSettings.getInstance().currentTrack);
        } else {
            skipToNext();
        }

        EventBus.getDefault().post(
                new MessageEvent(MessageEventType.PlaylistRefresh));
    }

    /**
     * Shuffle picks a random index, otherwise the next one; playTrack has already loaded artwork,
     * so the call below loads it a second time.
     */
    public void skipToNext() {
        if (AppSettings.getInstance().shuffleEnabled) {
            playRandomTrack();
        } else {
            playNextInPlaylist();
        }

        loadArtwork();
    }

    public void playNextInPlaylist() {
        // An empty playlist leaves everything unchanged. The index wraps: with 5 tracks, index 4
        // gives 4 + 1 = 5, not below 5, so it becomes 0.
        if (AppSettings.getInstance().getCurrentPlaylist().tracks.size() > 0) {
            AppSettings.getInstance().setTrackSource(1);

            if (AppSettings.getInstance().playlistTrackIndex + 1 < AppSettings.getInstance().getCurrentPlaylist().tracks.size()) {
                AppSettings.getInstance().setPlaylistTrackIndex(AppSettings.getInstance().playlistTrackIndex + 1);
            } else {
                AppSettings.getInstance().setPlaylistTrackIndex(0);
            }

            playTrack(AppSettings.getInstance().getCurrentPlaylist().tracks.get(AppSettings.getInstance().playlistTrackIndex));
        }
    }

    public void skipToPrevious() {
        if (AppSettings.getInstance().getCurrentPlaylist().tracks.size() > 0) {
            // Wraps backwards: index 0 gives -1, which becomes size - 1. An index past the end is
            // clamped: with 3 tracks, index 7 gives 6, which becomes 2.
            int newIndex = AppSettings.getInstance().playlistTrackIndex - 1;
            if (newIndex < 0) {
                newIndex = AppSettings.getInstance().getCurrentPlaylist().tracks.size() - 1;
            } else if (newIndex >= AppSettings.getInstance().getCurrentPlaylist().tracks.size()) {
                newIndex = AppSettings.getInstance().getCurrentPlaylist().tracks.size() - 1;
            }

            AppSettings.getInstance().setPlaylistTrackIndex(newIndex);
            AppSettings.getInstance().setTrackSource(1);

            playTrack(AppSettings.getInstance().getCurrentPlaylist().tracks.get(AppSettings.getInstance().playlistTrackIndex));

            loadArtwork();
        }
    }

    public void playRandomTrack() {
        int newIndex = 0;
        // With more than one track, draws until the result differs from the current index: with 3
        // tracks and index 1, draws of 1 are rejected. With one track the index becomes 0. With
        // none, the index is set to 0 and nothing plays.
        Random generator = new Random();

        if(AppSettings.getInstance().getCurrentPlaylist().tracks.size() > 1) {
            do {
                newIndex = generator.nextInt(AppSettings.getInstance().getCurrentPlaylist().tracks.size());
            } while (newIndex == AppSettings.getInstance().playlistTrackIndex);
        }

        AppSettings.getInstance().setPlaylistTrackIndex(newIndex);

        if(AppSettings.getInstance().getCurrentPlaylist().tracks.size() > 0) {
            playTrack(AppSettings.getInstance().getCurrentPlaylist().tracks.get(AppSettings.getInstance().playlistTrackIndex));
        }
    }

}
