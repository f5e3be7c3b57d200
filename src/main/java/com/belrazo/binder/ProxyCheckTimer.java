/*
 * Timer task that, when fired, makes its session rescan system proxy settings with
 * updateTransports true, so a found change switches the HTTP transport and reconnects the
 * websocket.
 */
package com.belrazo.binder;

import com.belrazo.binder.connection.TimerTask2;

class ProxyCheckTimer extends TimerTask2 {

    final BinderSession owner;

    ProxyCheckTimer(BinderSession owner, String name, long interval, int count) {
        super(name, interval, count);

        this.owner = owner;
    }

    @Override
    public void onFire() {
        owner.refreshProxySettings(true);
    }
}
