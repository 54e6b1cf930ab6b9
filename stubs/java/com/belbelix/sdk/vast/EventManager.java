// Stands in for the ad SDK's event bus: delivers published events on the main thread to subscribers of their action.
package com.belbelix.sdk.vast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {
    private static final EventManager INSTANCE = new EventManager();

    private final Map<EventSubscriber, List<String>> subscribers = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribe(EventSubscriber subscriber, String[] actions) {
        subscribers.put(subscriber, Arrays.asList(actions));
    }

    /** A null subscriber is ignored. */
    public synchronized void unsubscribe(EventSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void publish(final String action, final Bundle extras) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<EventSubscriber> targets = new ArrayList<>();
                synchronized (EventManager.this) {
                    for (Map.Entry<EventSubscriber, List<String>> entry : subscribers.entrySet()) {
                        if (entry.getValue().contains(action)) {
                            targets.add(entry.getKey());
                        }
                    }
                }
                for (EventSubscriber subscriber : targets) {
                    subscriber.onEvent(action, extras);
                }
            }
        });
    }
}
