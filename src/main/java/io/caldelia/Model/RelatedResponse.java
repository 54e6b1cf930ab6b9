/*
 * Pairs a track with the TracksResponse fetched for it, so both travel together.
 */
package io.caldelia.Model;

public class RelatedResponse {

    public Track track;
    public TracksResponse response;

    public RelatedResponse(Track track, TracksResponse response) {
        this.track = track;
        this.response = response;
    }
}
