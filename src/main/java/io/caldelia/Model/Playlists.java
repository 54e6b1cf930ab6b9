/*
 * Serializable container of Playlist entries, initialized to an empty list.
 */
package io.caldelia.Model;

import java.util.ArrayList;
import java.util.List;

public class Playlists extends BaseModel {

    public List<Playlist> playlists = new ArrayList<>();
}
