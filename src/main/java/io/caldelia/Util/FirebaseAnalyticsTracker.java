/*
 * Sends app events to Firebase Analytics through one shared instance that is created lazily. Each
 * log method builds a Bundle from its arguments, usually adding the track id and title or the
 * playlist, track and play counts read from AppSettings at call time, and then logs one named
 * event. Every log method except logScreenView wraps its work in a try block that reports any
 * exception to Crashlytics and prints it. In that case the event is dropped and the caller carries
 * on.
 */
package io.caldelia.Util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.caldelia.AppController;
import io.caldelia.Model.Track;

public class FirebaseAnalyticsTracker  {

    /**
     * The constructor is protected, so code outside the package and its subclasses obtains the
     * object only through getInstance.
     */
    protected FirebaseAnalyticsTracker() { }

    private Context context;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * This stays null until the first getInstance call, and from then on every call returns this
     * one object.
     */
    private static FirebaseAnalyticsTracker instance = null;

    public static FirebaseAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new FirebaseAnalyticsTracker();
            // init runs once, with the application context from AppController, and sets both
            // fields that the log methods depend on.
            instance.init(AppController.getInstance().getApplicationContext());
        }
        return instance;
    }

    private void init(Context context) {
        // The application context is kept instead of the given one, so the long-lived singleton
        // holds no Activity.
        this.context = context.getApplicationContext();

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
    }

    public void logScreenView(Activity activity, String screenName) {
        // A null class override lets Firebase use the activity's class name as the screen class.
        // This method has no try block, so exceptions here reach the caller.
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    public void logPlayTrack(Track track) {
        try {
            // A null track throws inside the try, so the failure goes to Crashlytics and no event
            // is logged.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, track.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, track.title);

            firebaseAnalytics.logEvent("play_track", bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void logSearch(String term, String method) {
        try {
            // An empty term logs nothing, while a null term throws here and is reported to
            // Crashlytics.
            if (term.length() != 0) {

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, term);
                // search_method is a custom parameter sent alongside the standard search term.
                bundle.putString("search_method", method);

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void logViewItemList(String listType) {
        try {
            Bundle bundle = new Bundle();
            // The list type goes in the standard item category parameter of VIEW_ITEM_LIST.
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, listType);

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void logRetentionPushSent(String notificationKey) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("key", notificationKey);
            // These three counts repeat in most events.
            bundle.putInt("num_playlists", AppSettings.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppSettings.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppSettings.getInstance().getTotalTracksPlayed());

            firebaseAnalytics.logEvent("retention_push_sent", bundle);
            // Besides the event, the key is stored as the user property last_push_sent, and each
            // call overwrites it.
            firebaseAnalytics.setUserProperty("last_push_sent", notificationKey);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void logRetentionPushOpened(String notificationKey) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("key", notificationKey);
            bundle.putInt("num_playlists", AppSettings.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppSettings.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppSettings.getInstance().getTotalTracksPlayed());

            firebaseAnalytics.logEvent("retention_push_opened", bundle);
            // This has the same shape as logRetentionPushSent, but logs the opened event and sets
            // the last_push_opened user property.
            firebaseAnalytics.setUserProperty("last_push_opened", notificationKey);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void logShare(Track track, String method, boolean isForced) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, track.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, track.title);
            bundle.putString("share_channel", method);
            // The flag becomes share_motive: true gives "forced" and false gives "optional".
            bundle.putString("share_motive", isForced ? "forced" : "optional");
            bundle.putInt("num_playlists", AppSettings.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppSettings.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppSettings.getInstance().getTotalTracksPlayed());
            // The content type is fixed to "Track" because this method only receives tracks.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Track");

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The event has no parameters of its own, so only the three counts describe the user at the
     * moment of rating.
     */
    public void logRateFiveStars() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("num_playlists", AppSettings.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppSettings.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppSettings.getInstance().getTotalTracksPlayed());

            firebaseAnalytics.logEvent("rate_five_stars", bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void logForcedSocialShare(String shareType) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("share_type", shareType);
            bundle.putInt("num_playlists", AppSettings.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppSettings.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppSettings.getInstance().getTotalTracksPlayed());

            // This differs from logOptionalSocialShare only in the event name.
            firebaseAnalytics.logEvent("did_forced_social_share", bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void logOptionalSocialShare(String shareType) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("share_type", shareType);
            bundle.putInt("num_playlists", AppSettings.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppSettings.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppSettings.getInstance().getTotalTracksPlayed());

            firebaseAnalytics.logEvent("did_optional_social_share", bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The rating goes into the "rating" parameter of the named event.
     */
    public void logRating(String eventName, String rating) {
        try {
            Bundle bundle = new Bundle();
            // The event name comes from the caller, so these same parameters are attached to
            // whatever event it names.
            bundle.putString("rating", rating);
            bundle.putInt("num_playlists", AppSettings.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppSettings.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppSettings.getInstance().getTotalTracksPlayed());

            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void logWillRateGooglePlay(boolean willRate) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("num_playlists", AppSettings.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppSettings.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppSettings.getInstance().getTotalTracksPlayed());

            // The choice is carried only by the event name, and the bundle holds just the three
            // counts.
            String action = willRate ? "will_rate_google_play" : "will_not_rate_google_play";
            firebaseAnalytics.logEvent(action, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void logSeenForcedShare() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("num_playlists", AppSettings.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppSettings.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppSettings.getInstance().getTotalTracksPlayed());

            firebaseAnalytics.logEvent("seen_forced_share", bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * This sends the same parameters as logPlayTrack, but under the caller's event name and with
     * no counts attached.
     */
    public void logTrackEvent(Track track, String eventName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, track.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, track.title);

            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void logCreatePlaylist() {
        try {
            Bundle bundle = new Bundle();
            // The counts are read when this runs, so whether they include the new playlist depends
            // on whether the caller adds it first.
            bundle.putInt("num_playlists", AppSettings.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppSettings.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppSettings.getInstance().getTotalTracksPlayed());

            firebaseAnalytics.logEvent("create_playlist", bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void logBackupRestore(String eventName, int playlistCount, int trackCount) {
        try {
            Bundle bundle = new Bundle();
            // The playlist and track counts come from the arguments rather than AppSettings, and
            // only the play count is read here.
            bundle.putInt("num_playlists", playlistCount);
            bundle.putInt("num_tracks", trackCount);
            bundle.putInt("num_plays", AppSettings.getInstance().getTotalTracksPlayed());

            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
