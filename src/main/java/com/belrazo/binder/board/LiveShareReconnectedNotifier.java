/*
 * Runnable that tells the forwarder's listener the live share reconnected, and does nothing when
 * no listener is set.
 */
package com.belrazo.binder.board;

class LiveShareReconnectedNotifier implements Runnable {
    final SessionEventForwarder owner;

    LiveShareReconnectedNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onLiveShareReconnected();
        }

    }
}
