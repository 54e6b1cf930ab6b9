/*
 * Keeps one shared settings object that screens and services read and write directly. Creating it
 * runs init once: saved playlists and player options are loaded from the default
 * SharedPreferences, then a remote-config fetch starts, and when it succeeds EventBus events tell
 * screens to read the values again. Several setters update a field and persist it at once through
 * the one shared editor, while the query methods read preferences or remote config on each call,
 * so their answers follow the latest activated config. Playlists change only in memory until
 * savePlaylists writes them all.
 */
package io.caldelia.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import io.audiorave.R;
import io.caldelia.AppController;
import io.caldelia.Model.Genre;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Model.MessageEventType;
import io.caldelia.Model.NotificationData;
import io.caldelia.Model.NotificationList;
import io.caldelia.Model.Playlist;
import io.caldelia.Model.Playlists;
import io.caldelia.Model.RelatedResponse;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The app's shared state and rules: remote config, preferences, playlists, the lists the screens
 * share, player options and the ad, share, rate and notification rules. Lazily created singleton
 * holding the application context; getInstance is not synchronized.
 */
public class AppSettings {

    protected AppSettings() { }

    private static AppSettings instance = null;

    /**
     * The instance is assigned before init runs, so code reached from init that calls getInstance
     * gets this same object instead of building a second one. The first call needs
     * AppController.attachBaseContext to have run already, because AppController.getInstance()
     * supplies the context.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
            instance.init(AppController.getInstance().getApplicationContext());
        }
        return instance;
    }

    private Context context;

    public FirebaseRemoteConfig remoteConfig;
    /**
     * False until a fetch succeeds in this process; until then remote-config reads return the
     * values from the defaults XML.
     */
    public boolean configFetched;
    public boolean configFlag;
    public boolean pendingFlag;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String packageName;
    /**
     * A new random UUID each time the singleton is built. It is never stored, so each process gets
     * its own.
     */
    public String sessionId;

    public final List<Playlist> playlists = new ArrayList<>();
    /**
     * Restored from prefs and read only through the clamp in getCurrentPlaylist, so a stale stored
     * value cannot pick a missing playlist.
     */
    private int playlistsIndex;
    public int playlistTrackIndex;

    /**
     * A live view of the current playlist's track ids, so it follows every change of playlist or
     * tracks.
     */
    public final List<String> playlistTrackIds = new AbstractList<String>() {
        // The list is read-only: add, set and remove throw UnsupportedOperationException, so
        // tracks are changed through the playlist itself. An index past the current playlist's
        // size throws from the underlying list.
        @Override
        public String get(int index) {
            return getCurrentPlaylist().tracks.get(index).getId();
        }

        @Override
        public int size() {
            return getCurrentPlaylist().tracks.size();
        }
    };

    // The first genre is trending; the others are category keys of the track API.
    public final List<Genre> genres = new ArrayList<>(Arrays.asList(
            new Genre("sctrending", "sctrending", "Trending"),
            new Genre("pop", "pop", "Pop"),
            new Genre("hiphop", "hiphop", "Hip Hop"),
            new Genre("electronic", "electronic", "Electronic"),
            new Genre("rock", "rock", "Rock"),
            new Genre("rnb", "rnb", "R&B"),
            new Genre("chill", "chill", "Chill")));

    // Adapters wrap these lists, so they are only ever changed in place.
    public final List<Track> trackList = new ArrayList<>();
    public final List<Track> searchTrackList = new ArrayList<>();
    public final List<Track> relatedTracks = new ArrayList<>();

    public final HashMap<String, TracksResponse> tracksResponseCache = new HashMap<>();
    public final HashMap<String, TracksResponse> relatedResponseCache = new HashMap<>();
    public RelatedResponse relatedResponse;

    public Track currentTrack;
    public String searchText;

    public boolean repeatEnabled;
    public boolean shuffleEnabled;
    private int trackSource;
    /**
     * Unlike repeat and shuffle, these two live only in memory and reset when the process
     * restarts.
     */
    private boolean shouldPreparePlayer;

    private void init(Context context) {
        // Keeps the application context, so this long-lived object holds no reference to an
        // Activity.
        this.context = context.getApplicationContext();
        packageName = this.context.getPackageName();
        sessionId = UUID.randomUUID().toString();

        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Every setter shares this one editor, and each apply() commits whatever has been put into
        // it so far.
        prefsEditor = prefs.edit();

        // When nothing can be parsed from the stored string, nothing is restored and the default
        // playlist below is created.
        Playlists saved = Playlists.create(prefs.getString("playlists", null), Playlists.class);
        if (saved != null) {
            playlists.addAll(saved.playlists);
        }
        // Guarantees at least one playlist, which getCurrentPlaylist needs for its clamp. This
        // default playlist is not saved until savePlaylists runs.
        if (playlists.isEmpty()) {
            createPlaylist("My Playlist");
        }
        // The index is read after the list is settled. It is not checked here, because
        // getCurrentPlaylist clamps it on every read.
        playlistsIndex = prefs.getInt("playlists_index", 0);
        playlistTrackIndex = prefs.getInt("playlist_track_index", 0);
        repeatEnabled = prefs.getBoolean("repeat_enabled", false);
        shuffleEnabled = prefs.getBoolean("shuffle_enabled", false);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are set before the fetch, so every read returns the XML value until fetched
        // values are activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // The argument is the cache expiry in seconds: values fetched within the last hour satisfy
        // this call without going to the network.
        remoteConfig.fetch(3600).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Values become visible to getString and the other getters only after activation,
                // so the events are posted last; that way listeners read the new values. If the
                // fetch fails, nothing is activated and configFetched stays false.
                remoteConfig.activateFetched();
                configFetched = true;
                EventBus.getDefault().post(new MessageEvent(MessageEventType.FBConfigRefresh));
                EventBus.getDefault().post(new MessageEvent(MessageEventType.MenuRefresh));
            }
        });
    }

    // A purchase check: no purchase is made or stored anywhere, so the user is not premium.
    private boolean premiumUser;

    public boolean isPremiumUser() {
        return premiumUser;
    }

    /* Playlists */

    public Playlist getCurrentPlaylist() {
        // A restore may leave fewer playlists than the stored index counts.
        return playlists.get(Math.min(playlistsIndex, playlists.size() - 1));
    }

    /**
     * Stored as given, without a range check. With 3 playlists, index 5 reads back as playlist 2.
     */
    public void setPlaylistsIndex(int index) {
        playlistsIndex = index;
        prefsEditor.putInt("playlists_index", index).apply();
    }

    /**
     * Persisted as given and never checked against the playlist's track count.
     */
    public void setPlaylistTrackIndex(int index) {
        playlistTrackIndex = index;
        prefsEditor.putInt("playlist_track_index", index).apply();
    }

    /**
     * Appends without checking for a duplicate title and does not persist; call savePlaylists
     * afterwards.
     */
    public void createPlaylist(String title) {
        Playlist playlist = new Playlist();
        playlist.title = title;
        playlists.add(playlist);
    }

    /**
     * The same track can be added more than once. Nothing is persisted until savePlaylists.
     */
    public void addTrackToPlaylist(Track track) {
        getCurrentPlaylist().tracks.add(track);
    }

    /**
     * Compares by id and removes only the first match, so later duplicates stay. If no track
     * matches, the list is left unchanged.
     */
    public void removeTrackFromPlaylist(Track track) {
        List<Track> tracks = getCurrentPlaylist().tracks;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId().equals(track.getId())) {
                tracks.remove(i);
                return;
            }
        }
    }

    /**
     * Writes every playlist as one string under the key that init reads back. This is the only
     * place playlists are persisted.
     */
    public void savePlaylists() {
        Playlists holder = new Playlists();
        holder.playlists.addAll(playlists);
        prefsEditor.putString("playlists", holder.serialize()).apply();
    }

    /**
     * Sums across all playlists and counts duplicates each time. Playlists of 3 and 4 tracks give
     * 7.
     */
    public int getTotalPlaylistTracks() {
        int total = 0;
        for (Playlist playlist : playlists) {
            total += playlist.tracks.size();
        }
        return total;
    }

    // Shown once, the first time a track is added.
    public void showPlaylistTutorial(boolean trackAdded) {
        // The toast and the flag are both skipped when no track was added. The flag is written
        // after the toast, so the tip shows once.
        if (trackAdded && !prefs.getBoolean("playlist_tutorial_shown", false)) {
            AppController.getInstance().showToast("Added to your playlist: find it in the Playlist tab", android.widget.Toast.LENGTH_LONG);
            prefsEditor.putBoolean("playlist_tutorial_shown", true).apply();
        }
    }

    /* Tracks and player */

    public void setCurrentTrack(Track track) {
        currentTrack = track;
    }

    // Counted where the player service plays a track; the receivers only make one current.
    public void addTrackPlayed() {
        // apply() updates the in-memory preferences at once, so back-to-back calls read the new
        // value and each one adds 1.
        prefsEditor.putInt("total_tracks_played", getTotalTracksPlayed() + 1).apply();
    }

    public String getCurrentTrackTitle() {
        // Null when no track has been made current.
        return currentTrack != null ? currentTrack.title : null;
    }

    public int getTotalTracksPlayed() {
        return prefs.getInt("total_tracks_played", 0);
    }

    public void saveLastActiveTrack(Track track) {
        // Overwrites the previous track. getLastActiveTrack parses the same key.
        prefsEditor.putString("last_active_track", track.serialize()).apply();
    }

    public Track getLastActiveTrack() {
        return Track.create(prefs.getString("last_active_track", null), Track.class);
    }

    public void setRelatedTracks(List<Track> tracks) {
        // Copies into the shared list in place. Passing relatedTracks itself clears it before the
        // copy, which leaves it empty.
        relatedTracks.clear();
        relatedTracks.addAll(tracks);
    }

    public void setRepeat(boolean enabled) {
        repeatEnabled = enabled;
        prefsEditor.putBoolean("repeat_enabled", enabled).apply();
    }

    public void setShuffle(boolean enabled) {
        shuffleEnabled = enabled;
        prefsEditor.putBoolean("shuffle_enabled", enabled).apply();
    }

    /**
     * Where playback was started: 0 a genre or search list, 1 the playlist, 2 the related list.
     */
    public void setTrackSource(int source) {
        trackSource = source;
    }

    public int getTrackSource() {
        return trackSource;
    }

    public boolean isLocalTrackSource() {
        // Source 1 is the playlist.
        return trackSource == 1;
    }

    public boolean shouldPreparePlayer() {
        return shouldPreparePlayer;
    }

    public void setShouldPreparePlayer(boolean prepare) {
        shouldPreparePlayer = prepare;
    }

    /* Filters */

    public boolean containsBadWord(String text) {
        // Both sides are lowercased, and each trimmed, non-empty entry is matched as a substring.
        // With badWords "Foo, bar", the text "Barn" becomes "barn", which contains "bar", so the
        // result is true.
        String lower = text.toLowerCase();
        for (String word : remoteConfig.getString("badWords").toLowerCase().split(",")) {
            if (word.trim().length() > 0 && lower.contains(word.trim())) {
                return true;
            }
        }
        return false;
    }

    public List<Track> filterBlockedTracks(List<Track> tracks) {
        // Splits on commas together with the spaces around them, so "a , b" gives ids "a" and "b".
        // Ids must match exactly. A new list is returned, and the input is left unchanged.
        List<String> blocked = Arrays.asList(remoteConfig.getString("blockedTracks").split("\\s*,\\s*"));
        List<Track> filtered = new ArrayList<>();
        for (Track track : tracks) {
            if (!blocked.contains(track.getId())) {
                filtered.add(track);
            }
        }
        return filtered;
    }

    /* Share, review and rate */

    // The keys MainActivity's rewards write once a share or the review is done.
    public boolean hasSharedOrReviewed() {
        // True as soon as any one of the four flags is set.
        return prefs.getBoolean("shared_facebook", false) || prefs.getBoolean("shared_instagram", false)
                || prefs.getBoolean("shared_twitter", false) || prefs.getBoolean("reviewed_app", false);
    }

    // Once, after ratePlaysLimit plays; RateDialog stores rate_dialog_shown.
    public boolean shouldShowRateDialog() {
        // With ratePlaysLimit 10, the dialog becomes due on the 10th counted play and stays due
        // until rate_dialog_shown is stored.
        return !prefs.getBoolean("rate_dialog_shown", false)
                && getTotalTracksPlayed() >= remoteConfig.getLong("ratePlaysLimit");
    }

    /* Ads */

    public boolean isAerServEnabled() {
        return remoteConfig.getBoolean("useAerServ");
    }

    public boolean shouldHideBannerAds() {
        // A premium user hides every ad type, whatever the remote flag says. The same holds for
        // the two methods below.
        return isPremiumUser() || remoteConfig.getBoolean("hideBannerAds");
    }

    public boolean shouldHideInterstitialAds() {
        return isPremiumUser() || remoteConfig.getBoolean("hideInterstitialAds");
    }

    public boolean shouldHideNativeAds() {
        return isPremiumUser() || remoteConfig.getBoolean("hideNativeAds");
    }

    /**
     * The caller picks the key, and the same key must be passed to the matching refresh check.
     */
    public void markAdLoaded(String key) {
        prefsEditor.putLong(key, System.currentTimeMillis()).apply();
    }

    public boolean shouldRefreshNativeAd(String key) {
        // A key that was never marked reads 0, so the elapsed time is huge and the result is true.
        // With nativeAdRefreshSeconds 60 and a load 30 s ago, 30000 < 60000 gives false.
        return System.currentTimeMillis() - prefs.getLong(key, 0) >= remoteConfig.getLong("nativeAdRefreshSeconds") * 1000L;
    }

    /**
     * Same rule as above, with the mrec interval setting.
     */
    public boolean shouldRefreshMrecAd(String key) {
        return System.currentTimeMillis() - prefs.getLong(key, 0) >= remoteConfig.getLong("mrecAdRefreshSeconds") * 1000L;
    }

    public ViewBinder getNativeAdViewBinder() {
        // Builds a new binder on each call, mapping the native ad layout's views to their roles.
        return new ViewBinder.Builder(R.layout.native_ad_item)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .iconImageId(R.id.native_ad_icon_image)
                .callToActionId(R.id.native_ad_call_to_action)
                .build();
    }

    public RequestParameters getAdRequestParameters() {
        // The keywords carry the app's package name and a version name as key:value pairs.
        return new RequestParameters.Builder()
                .keywords(String.format("m_package:%s,m_versionName:%s", packageName, "1.0.2"))
                .build();
    }

    public int getInterstitialPlayCount() {
        return prefs.getInt("interstitial_play_count", 0);
    }

    /**
     * Callers own this counter: both raising it per play and resetting it after an ad are done
     * outside.
     */
    public void setInterstitialPlayCount(int count) {
        prefsEditor.putInt("interstitial_play_count", count).apply();
    }

    // One play before the interstitial is due, so it can load in time.
    public boolean shouldShowInterstitialSoon() {
        // With interstitialPlayInterval 5, this turns true at a count of 4, one play before
        // shouldShowInterstitial does.
        return getInterstitialPlayCount() >= remoteConfig.getLong("interstitialPlayInterval") - 1;
    }

    public boolean shouldShowInterstitial() {
        // With interval 5, this is true from a count of 5 on, until the caller resets the counter.
        return getInterstitialPlayCount() >= remoteConfig.getLong("interstitialPlayInterval");
    }

    /* Notifications and launches */

    public List<NotificationData> getRetentionNotifications() {
        // Parsed from the JSON in remote config each time. Returns null when nothing can be
        // parsed.
        NotificationList list = NotificationList.create(remoteConfig.getString("retentionNotifications"), NotificationList.class);
        return list != null ? list.notifications : null;
    }

    public HashMap<String, NotificationData> getNotificationsMap() {
        // Keyed by each notification's key; a later entry with the same key replaces an earlier
        // one. With no list, the map is empty, never null.
        HashMap<String, NotificationData> map = new HashMap<>();
        List<NotificationData> notifications = getRetentionNotifications();
        if (notifications != null) {
            for (NotificationData notification : notifications) {
                map.put(notification.key, notification);
            }
        }
        return map;
    }

    public HashMap<String, NotificationData> readScheduledNotifications() {
        // Gson returns null for a null string, so a first run gets an empty, modifiable map.
        HashMap<String, NotificationData> map = new Gson().fromJson(prefs.getString("scheduled_notifications", null),
                new TypeToken<HashMap<String, NotificationData>>() { }.getType());
        return map != null ? map : new HashMap<String, NotificationData>();
    }

    // Kept by key, with its scheduled time, so it can be set again after a reboot.
    public void saveScheduledNotification(NotificationData notification) {
        // Reads the whole map, replaces or adds the entry for this key, and writes the whole map
        // back.
        HashMap<String, NotificationData> map = readScheduledNotifications();
        map.put(notification.key, notification);
        prefsEditor.putString("scheduled_notifications", new Gson().toJson(map)).apply();
    }

    public void markAppLaunched() {
        prefsEditor.putLong("app_last_launched", System.currentTimeMillis()).apply();
    }

    public long getAppLastLaunchedTime() {
        return prefs.getLong("app_last_launched", 0);
    }

    public long getTimeSinceLaunch() {
        // If markAppLaunched has never run, the stored time is 0 and this returns the whole
        // current epoch time in milliseconds. Calling markAppLaunched first makes the result close
        // to 0.
        return System.currentTimeMillis() - getAppLastLaunchedTime();
    }

    public String getAnnouncementKey(String key) {
        // Builds a per-announcement preference key, e.g. "x" gives "announcement_closed_x".
        return "announcement_closed_" + key;
    }

    /* Genre artwork cache */

    public long getArtworkCacheTime() {
        // 0 when updateArtworkCacheTime has never run.
        return prefs.getLong("artwork_cache_time", 0);
    }

    public void updateArtworkCacheTime() {
        prefsEditor.putLong("artwork_cache_time", System.currentTimeMillis()).apply();
    }

    /* Device and helpers */

    public boolean isPackageEnabled(String name) {
        // Returns false when the package is not installed; otherwise returns the installed app's
        // enabled flag.
        try {
            return context.getPackageManager().getApplicationInfo(name, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // The account's name up to its first non-letter, e.g. "jane.doe@example.com" gives "Jane".
    public String getUserFirstName() {
        String email = AccountHelper.getAccountEmail(context);
        if (email == null) return null;
        // Keeps the text before the first character that is not a lowercase a to z letter. Returns
        // null when the email is null, or when its first character already falls outside that
        // range, as in "7ab@x", which leaves an empty name.
        String name = email.split("[^a-z]")[0];
        return name.isEmpty() ? null : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and rounds. 16 dp gives 32 px at density 2.0 and 24 px
        // at 1.5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // Never null: a null or malformed string gives an empty object.
    public static JSONObject parseJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
