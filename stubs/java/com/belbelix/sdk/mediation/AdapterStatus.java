// Stands in for the ad SDK's mediation adapter status codes.
package com.belbelix.sdk.mediation;

public enum AdapterStatus {
    ERROR
}
