/*
 * Timer task scheduled by shutdown. When fired, it removes the session from its websocket's
 * listeners and then closes the socket, so the session is no longer registered when close runs.
 */
package com.belrazo.binder;

import com.belrazo.binder.connection.TimerTask2;

class WebSocketShutdownTimer extends TimerTask2 {

    final BinderSession owner;

    WebSocketShutdownTimer(BinderSession owner, String name, long interval, int count) {
        super(name, interval, count);

        this.owner = owner;
    }

    @Override
    public void onFire() {
        owner.websocket.removeListener(owner);
        owner.websocket.close();
    }
}
