/*
 * Counters named after their JSON keys; Track reads playback_count as a fallback.
 */
package io.caldelia.Model;

public class Stats {
    public int playback_count;
    public int likes_count;
    public int comments_count;
    public int reposts_count;
}
