/*
 * Announces a new top chart song when its broadcast arrives. onReceive builds a NotificationData
 * in code from remote config values and fetches the top charts. If the first track differs from
 * the last active track and passes the send and bad-word checks, it becomes the current track and
 * its artwork is loaded. The loaded bitmap goes to postNotification, which builds the notification
 * through NotificationHelper, shows it and stores a sent flag tied to that track.
 */
package io.caldelia.Util;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import io.caldelia.Model.Command;
import io.caldelia.Model.NotificationData;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;

public class TopSongReceiver extends BroadcastReceiver {

    NotificationData notificationData;
    private Context context;
    Handler handler;

    /**
     * This is set at construction and used by bitmapTarget below, so it must stay declared before
     * it. The target is 300 pixels with useBigPicture and 150 otherwise.
     */
    int bitmapSize = AppSettings.getInstance().remoteConfig.getBoolean("useBigPicture") ? 300 : 150;

    @Override
    public void onReceive(Context context, Intent intent) {
        final com.google.firebase.remoteconfig.FirebaseRemoteConfig fbConfig = AppSettings.getInstance().remoteConfig;

        handler = new Handler(Looper.getMainLooper());

        this.context = context;

        notificationData = new NotificationData();
        notificationData.key = "new_top_song";
        notificationData.delay = fbConfig.getLong("newTopSongDelay");
        notificationData.shouldRepeat = false;
        notificationData.tabToOpen = 3;

        ApiClient.SoundCloudClient.getTopCharts(new Command<TracksResponse>() {
            @Override
            public void execute(TracksResponse result) {
                onTracksLoaded(result);
            }

            public void onTracksLoaded(TracksResponse tracksResponse) {
                if (tracksResponse != null && tracksResponse.collection.size() > 0) {
                    Track topSong = tracksResponse.collection.get(0);

                    Track lastActiveTrack = AppSettings.getInstance().getLastActiveTrack();

                    // The track id must parse as an int, because it becomes both the notification
                    // id and part of the sent flag key. It is set before shouldSend() runs.
                    notificationData.id = Integer.parseInt(topSong.getId());

                    // The notification is skipped if there is no last active track, if the top
                    // song is the same track, if shouldSend() fails or if the title contains a bad
                    // word.
                    if (lastActiveTrack != null && !topSong.getId().equals(lastActiveTrack.getId()) && notificationData.shouldSend() && !AppSettings.getInstance().containsBadWord(topSong.title)) {
                        notificationData.title = fbConfig.getString("newTopSongTitle");
                        notificationData.text = fbConfig.getString("newTopSongText");

                        // Making the top song current lets loadArtworkAndNotify load its artwork,
                        // and the flag asks for the player to be prepared with it.
                        AppSettings.getInstance().setCurrentTrack(topSong);
                        AppSettings.getInstance().setShouldPreparePlayer(true);

                        loadArtworkAndNotify();
                    }
                }
            }
        });
    }

    SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>(bitmapSize, bitmapSize) {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)  {
            postNotification(resource);
        }
    };

    private void loadArtworkAndNotify() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(context)
                        .load(AppSettings.getInstance().currentTrack.getArtworkUrlPlayer())
                        .asBitmap()
                        .into(bitmapTarget);
            }
        });
    }

    private void postNotification(Bitmap bitmap) {
        Notification notification = NotificationHelper.getInstance().buildNotification(notificationData, bitmap);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(notificationData.id, notification);

        // Unlike in NotificationReceiver, this flag includes the id: key "new_top_song" with id 42
        // gives "new_top_song_42_has_sent".
        String hasSentKey = String.format("%s_%s%s", notificationData.key, notificationData.id, "_has_sent");
        AppSettings.getInstance().prefsEditor.putBoolean(hasSentKey, true);
        AppSettings.getInstance().prefsEditor.apply();

        GoogleAnalyticsHelper.sendLabeledEvent("Notification", "Retention Push Sent", notificationData.key);
    }
}
