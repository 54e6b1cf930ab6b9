// Stands in for the ad SDK's ad request: where the ad server's response is read from.
package com.belbelix.sdk.base;

public class GetServerAdCommand {
    public final String adUrl;

    public GetServerAdCommand(String adUrl) {
        this.adUrl = adUrl;
    }
}
