/*
 * Holds one href, used as the related link inside Links.
 */
package io.caldelia.Model;

public class Related {
    public String href;
}
