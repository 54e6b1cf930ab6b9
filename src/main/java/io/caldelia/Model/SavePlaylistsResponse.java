/*
 * Response holding one id, read from the JSON key playlists_id.
 */
package io.caldelia.Model;

import com.google.gson.annotations.SerializedName;

public class SavePlaylistsResponse extends BaseModel {

    @SerializedName("playlists_id")
    public String playlistsId;
}
