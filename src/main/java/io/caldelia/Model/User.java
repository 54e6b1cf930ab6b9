/*
 * Holds a username, which Track reads as the artist name.
 */
package io.caldelia.Model;

public class User {
    public String username;
}
