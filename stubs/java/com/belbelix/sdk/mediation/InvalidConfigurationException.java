// Stands in for the ad SDK's error for an adapter built from wrong data.
package com.belbelix.sdk.mediation;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
