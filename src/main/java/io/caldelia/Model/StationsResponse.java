/*
 * Response wrapping a TracksResponse under the tracks key.
 */
package io.caldelia.Model;

public class StationsResponse {
    public TracksResponse tracks;
}
