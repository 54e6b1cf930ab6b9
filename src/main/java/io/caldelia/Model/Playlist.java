package io.caldelia.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks; kept in AppSettings and saved with the others as Playlists JSON.
 */
public class Playlist extends BaseModel {

    public String title;
    /**
     * A new playlist starts with an empty track list, never null.
     */
    public List<Track> tracks = new ArrayList<>();
}
