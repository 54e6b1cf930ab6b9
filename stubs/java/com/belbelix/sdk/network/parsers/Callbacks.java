// Stands in for the ad SDK's tracking URLs parsed from the ad response.
package com.belbelix.sdk.network.parsers;

import java.util.List;

public class Callbacks {
    public final List<String> impressionUrls;
    public final List<String> clickUrls;

    public Callbacks(List<String> impressionUrls, List<String> clickUrls) {
        this.impressionUrls = impressionUrls;
        this.clickUrls = clickUrls;
    }
}
