/*
 * Shows a retention notification when its scheduled broadcast arrives. onReceive looks up the
 * intent's key in the notification map from AppSettings and, if shouldSend() allows, either posts
 * at once or first loads track artwork with Glide. When there is no current track, it fetches the
 * top charts and uses the first track. postNotification builds the notification through
 * NotificationHelper, shows it under the data's id, stores a sent flag and logs to both analytics
 * services.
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

import java.util.HashMap;

public class NotificationReceiver extends BroadcastReceiver {

    NotificationData notificationData;
    Context context;
    Handler handler;

    /**
     * This is read when the receiver is constructed. It is declared above bitmapTarget, whose
     * initializer uses it, because field initializers run in textual order. useBigPicture true
     * gives a 300 by 300 target and false gives 150.
     */
    int bitmapSize = AppSettings.getInstance().remoteConfig.getBoolean("useBigPicture") ? 300 : 150;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        handler = new Handler(Looper.getMainLooper());

        String key = intent.getStringExtra(NotificationHelper.notificationExtraKey);

        HashMap<String, NotificationData> retentionNotificationsMap = AppSettings.getInstance().getNotificationsMap();

        // An intent with no key, or with a key that is absent from the map, shows nothing.
        if (retentionNotificationsMap != null && key != null && retentionNotificationsMap.containsKey(key)) {
            notificationData = retentionNotificationsMap.get(key);

            if (notificationData != null && notificationData.shouldSend()) {
                // Track notifications need artwork, while the others are posted right away with no
                // bitmap.
                if (notificationData.shouldShowTrackInfo()) {
                    if (AppSettings.getInstance().currentTrack != null) {
                        loadArtworkAndNotify();
                    } else {
                        ApiClient.SoundCloudClient.getTopCharts(new Command<TracksResponse>() {
                            @Override
                            public void execute(TracksResponse result) {
                                onTracksLoaded(result);
                            }

                            public void onTracksLoaded(TracksResponse tracksResponse) {
                                // A null or empty response, or a first track whose title contains
                                // a bad word, ends here and no notification is shown.
                                if (tracksResponse != null && tracksResponse.collection.size() > 0) {
                                    Track topSong = tracksResponse.collection.get(0);

                                    if (!AppSettings.getInstance().containsBadWord(topSong.title)) {
                                        AppSettings.getInstance().setCurrentTrack(topSong);
                                        AppSettings.getInstance().setShouldPreparePlayer(true);

                                        // The text now holds the placeholder that
                                        // replacePlaceholders fills from the current track set
                                        // just above.
                                        notificationData.text = "Hot songs like \"TRACK_TITLE\"";

                                        loadArtworkAndNotify();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    postNotification(null);
                }
            }
        }
    }

    /**
     * Only onResourceReady is overridden, so a failed artwork load posts no notification.
     */
    SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>(bitmapSize, bitmapSize) {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)  {
            postNotification(resource);
        }
    };

    private void loadArtworkAndNotify() {
        // Posting to the main looper starts the Glide request on the main thread, which into()
        // requires, whichever thread runs this method.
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
        // Notifying with an id that is already showing replaces that notification.
        notificationManagerCompat.notify(notificationData.id, notification);

        // The "_has_sent" flag is stored under the plain key, with no id, so all ids of a key
        // share one flag.
        AppSettings.getInstance().prefsEditor.putBoolean(notificationData.key + "_has_sent", true);
        AppSettings.getInstance().prefsEditor.apply();

        GoogleAnalyticsHelper.sendLabeledEvent("Notification", "Retention Push Sent", notificationData.key);

        FirebaseAnalyticsTracker.getInstance().logRetentionPushSent(notificationData.key);
    }
}
