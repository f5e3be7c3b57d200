/*
 * Timer task that, when fired, makes its session rescan proxy settings without touching
 * transports, so only ProxySettings and the session's detected state are refreshed.
 */
package com.belrazo.binder;

import com.belrazo.binder.connection.TimerTask2;

class ProxyCredentialTimer extends TimerTask2 {

    final BinderSession owner;

    ProxyCredentialTimer(BinderSession owner, String name, long interval, int count) {
        super(name, interval, count);

        this.owner = owner;
    }

    @Override
    public void onFire() {
        owner.refreshProxySettings(false);
    }
}
