/*
 * SoundCloud track record whose getters fill gaps from other fields. The id can come from
 * stream_url or urn, and the playback count and artist can come from _embedded. Artwork and stream
 * URLs are built with client ids from remote config, and tracks sort by descending playback count.
 */
package io.caldelia.Model;

import io.caldelia.Util.AppSettings;

import java.util.List;

public class Track extends BaseModel implements Comparable<Track> {

    public static final String LARGE = "large";
    public static final String PLAYER = "t300x300";

    public String id;
    public String artwork_url;
    public String stream_url;
    public String title;
    public int playback_count;
    public String duration;
    public Embedded _embedded;
    public User user;
    public String uri;

    public List<String> station_urns; //track-stations
    public String urn;

    public String getId() {
        // When id is null or "0", a stream_url of ".../soundcloud:tracks:123/stream" yields "123";
        // otherwise a urn of "soundcloud:tracks:123" yields its third colon-separated part, also
        // "123".
        return id != null && !id.equals("0") ? id : stream_url != null ? stream_url.split("soundcloud:tracks:")[1].split("/")[0] : urn != null ? urn.split(":")[2] : null;
    }

    public int getPlaybackCount() {
        return playback_count > 0 ? playback_count : _embedded != null && _embedded.stats != null ? _embedded.stats.playback_count : 0;
    }

    public String getArtist() {
        return _embedded != null ? _embedded.user.username : user != null ? user.username : null;
    }

    public String getArtworkUrl(String size) {

        return artwork_url != null ? artwork_url : String.format("https://api-mobile.soundcloud.com/images/soundcloud:tracks:%s/%s?client_id=%s", getId(), size, AppSettings.getInstance().remoteConfig.getString("scArtClientId"));
    }

    public String getArtworkUrlSmall() {
        return getArtworkUrl(LARGE);
    }


    public String getArtworkUrlPlayer() {

        return artwork_url != null ? artwork_url.replace("large.jpg", "t300x300.jpg") : getArtworkUrl(PLAYER);
    }

    public String getStreamUrl() {
        // A stream_url gets scClientId, while a bare uri gets a /stream path and
        // relatedStreamClientId.
        return stream_url != null ? stream_url + "?client_id=" + AppSettings.getInstance().remoteConfig.getString("scClientId") + "&skip_logging=true" : uri != null ? uri + "/stream?client_id=" + AppSettings.getInstance().remoteConfig.getString("relatedStreamClientId") : null;
    }


    public String getStationUrn() {

        return station_urns != null && !station_urns.isEmpty() ? station_urns.get(0) : getId() != null ? "soundcloud:track-stations:" + getId() : null;
    }

    @Override
    public int compareTo(Track another) {
        // Subtraction puts higher counts first: with counts 500 here and 200 there, 200 - 500 =
        // -300, so this track sorts first.
        return another.getPlaybackCount() - this.getPlaybackCount();
    }
}
