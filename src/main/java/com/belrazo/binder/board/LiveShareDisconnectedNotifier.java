/*
 * Runnable that tells the forwarder's listener the live share disconnected, and does nothing when
 * no listener is set.
 */
package com.belrazo.binder.board;

class LiveShareDisconnectedNotifier implements Runnable {
    final SessionEventForwarder owner;

    LiveShareDisconnectedNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onLiveShareDisconnected();
        }

    }
}
