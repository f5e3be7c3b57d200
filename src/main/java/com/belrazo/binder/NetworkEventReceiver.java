/*
 * Takes the HTTP proxy broadcasts the delegate registers it for and posts each on the shared event
 * bus as event 182, with the event type in extra1 and data in extra2.
 */
package com.belrazo.binder;

import android.content.Context;

import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.BaseEventReceiver;

/**
 *
 * {@link com.belrazo.binder.util.BaseEventReceiver} implementation for broadcast http proxy error.
 */
class NetworkEventReceiver extends BaseEventReceiver {
    final ApplicationDelegate owner;

    NetworkEventReceiver(ApplicationDelegate instance, Context context) {
        super(context);
        owner = instance;

    }

    @Override
    public void onEventReceived(String category, String eventType, String data) {
        super.onEventReceived(category, eventType, data);
        Event event = new Event(182);
        event.extra1 = eventType;
        event.extra2 = data;
        SharedInstances.getSharedInstance().post(event);
    }
}
