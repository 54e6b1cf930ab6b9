// Stands in for the ad SDK's event subscriber.
package com.belbelix.sdk.vast;

import android.os.Bundle;

public interface EventSubscriber {
    void onEvent(String action, Bundle extras);
}
