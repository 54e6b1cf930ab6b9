/*
 * Genre entry holding a cache key, a genre key and a title; the constructor does not set
 * artworkUrl, which stays null until it is assigned.
 */
package io.caldelia.Model;

public class Genre {

    public String cacheKey;
    public String genreKey;
    public String artworkUrl;
    public String genreTitle;

    public Genre(String cacheKey, String genreKey, String genreTitle) {
        this.cacheKey = cacheKey;
        this.genreKey = genreKey;
        this.genreTitle = genreTitle;
    }
}
