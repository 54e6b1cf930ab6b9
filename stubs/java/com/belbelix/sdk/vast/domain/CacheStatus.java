// Stands in for the ad SDK's cache status of a VAST media file.
package com.belbelix.sdk.vast.domain;

public class CacheStatus {
    public enum Status {
        LOADED, ERROR
    }

    public final Status status;
    /** The cached file; null unless LOADED. */
    public final String filePath;

    public CacheStatus(Status status, String filePath) {
        this.status = status;
        this.filePath = filePath;
    }

    public CacheStatus(Status status) {
        this(status, null);
    }
}
