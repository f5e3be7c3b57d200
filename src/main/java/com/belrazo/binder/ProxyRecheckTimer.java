/*
 * Timer task that, when fired, makes its session rescan proxy settings with updateTransports
 * false, updating ProxySettings and detected state without reconnecting.
 */
package com.belrazo.binder;

import com.belrazo.binder.connection.TimerTask2;

class ProxyRecheckTimer extends TimerTask2 {

    final BinderSession owner;

    ProxyRecheckTimer(BinderSession owner, String name, long interval, int count) {
        super(name, interval, count);

        this.owner = owner;
    }

    @Override
    public void onFire() {
        owner.refreshProxySettings(false);
    }
}
