/*
 * Runnable that keeps one status int and, when run, passes it to onStatusChanged on the
 * forwarder's current listener if one is set.
 */
package com.belrazo.binder.board;

class ForwardInt implements Runnable {
    final ListenerForwarder forwarder;
    final int status;

    ForwardInt(ListenerForwarder dispatcher, int status) {
        this.forwarder = dispatcher;
        this.status = status;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onStatusChanged(status);
        }
    }
}
