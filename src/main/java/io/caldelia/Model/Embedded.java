/*
 * Nested holder pairing a user with play statistics, both read by Track.
 */
package io.caldelia.Model;

public class Embedded {
    public User user;
    public Stats stats;

}
