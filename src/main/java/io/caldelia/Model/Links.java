/*
 * Pagination links; TracksResponse reads next.href as its fallback next-page URL.
 */
package io.caldelia.Model;

public class Links {
    public Next next;
    public Related related;
}
