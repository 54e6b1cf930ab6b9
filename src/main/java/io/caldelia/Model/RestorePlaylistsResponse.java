/*
 * Response whose playlists field is kept as a raw string, not parsed.
 */
package io.caldelia.Model;

public class RestorePlaylistsResponse extends BaseModel {
    public String playlists;
}
