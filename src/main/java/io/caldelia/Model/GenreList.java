/*
 * Serializable list of genres, starting empty rather than null.
 */
package io.caldelia.Model;

import java.util.ArrayList;
import java.util.List;

public class GenreList extends BaseModel {
    public List<Genre> genres = new ArrayList<>();
}
