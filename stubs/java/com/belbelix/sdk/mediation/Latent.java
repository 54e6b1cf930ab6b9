// Stands in for the ad SDK's interface of adapters that report their latency.
package com.belbelix.sdk.mediation;

public interface Latent {
    Latency getLatency();
}
