/*
 * Runnable posted by ListenerForwarder.onUserUpdated; when run it passes the stored ElementInfo to
 * onUserUpdated on the forwarder's current listener, if one is set.
 */
package com.belrazo.binder.board;

class ForwardUserUpdated implements Runnable {
    final ListenerForwarder forwarder;
    final ElementInfo info;

    ForwardUserUpdated(ListenerForwarder dispatcher, ElementInfo info) {
        this.forwarder = dispatcher;
        this.info = info;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onUserUpdated(info);
        }
    }
}
