// Stands in for the ad SDK's ad response: the native assets and their tracking URLs.
package com.belbelix.sdk.base;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;

public class ShowAdCommand {
    private final NativeAdData nativeData;
    private final Callbacks callbacks;

    public ShowAdCommand(NativeAdData nativeData, Callbacks callbacks) {
        this.nativeData = nativeData;
        this.callbacks = callbacks;
    }

    public NativeAdData getNativeData() {
        return nativeData;
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }
}
