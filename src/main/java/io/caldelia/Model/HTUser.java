/*
 * Holds a single boolean, hideAds, which is false by default.
 */
package io.caldelia.Model;

public class HTUser {

    public boolean hideAds;
}
