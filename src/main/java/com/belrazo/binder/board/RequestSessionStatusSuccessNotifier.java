/*
 * Runnable that passes the session state from a successful status request to the forwarder's
 * listener, if one is set when it runs.
 */
package com.belrazo.binder.board;

class RequestSessionStatusSuccessNotifier implements Runnable {
    final SessionEventForwarder owner;
    final BinderTypes.SessionState status;

    RequestSessionStatusSuccessNotifier(SessionEventForwarder owner, BinderTypes.SessionState status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onRequestSessionStatusSuccess(this.status);
        }

    }
}
