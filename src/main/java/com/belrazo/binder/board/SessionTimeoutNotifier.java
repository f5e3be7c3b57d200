/*
 * Runnable that reports a session timeout to the forwarder's listener, if one is set when it runs.
 */
package com.belrazo.binder.board;

class SessionTimeoutNotifier implements Runnable {
    final SessionEventForwarder owner;

    SessionTimeoutNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onSessionTimeout();
        }

    }
}
