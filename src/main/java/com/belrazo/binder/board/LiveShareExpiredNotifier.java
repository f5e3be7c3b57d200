/*
 * Runnable that passes the expired flag, as given, to the forwarder's listener when run. It does
 * nothing if no listener is set.
 */
package com.belrazo.binder.board;

class LiveShareExpiredNotifier implements Runnable {
    final SessionEventForwarder owner;
    final boolean expired;

    LiveShareExpiredNotifier(SessionEventForwarder owner, boolean expired) {
        this.owner = owner;
        this.expired = expired;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onLiveShareExpired(this.expired);
        }

    }
}
