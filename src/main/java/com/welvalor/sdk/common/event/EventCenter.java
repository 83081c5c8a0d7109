package com.welvalor.sdk.common.event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK's register of event subscribers. Subscribers are held weakly, so one that is never
 * unregistered (a finished activity) does not leak.
 */
public class EventCenter {

    private static final EventCenter defaultInstance = new EventCenter();

    private final List<WeakReference<Object>> subscribers = new ArrayList<WeakReference<Object>>();

    public static EventCenter getDefault() {
        return defaultInstance;
    }

    /** Adds the subscriber once; entries whose subscriber is gone are dropped. */
    public synchronized void register(Object subscriber) {
        for (Iterator<WeakReference<Object>> it = subscribers.iterator(); it.hasNext(); ) {
            Object registered = it.next().get();
            if (registered == null) {
                it.remove();
            } else if (registered == subscriber) {
                return;
            }
        }
        subscribers.add(new WeakReference<Object>(subscriber));
    }
}
