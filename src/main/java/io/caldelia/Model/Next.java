/*
 * Link target whose href TracksResponse uses as the next-page URL.
 */
package io.caldelia.Model;

public class Next {
    public String href;
}
