/*
 * Runnable posted by ListenerForwarder.onUserLeft; when run it passes the stored ElementInfo to
 * onUserLeft on the forwarder's current listener, if one is set.
 */
package com.belrazo.binder.board;

class ForwardUserLeft implements Runnable {
    final ListenerForwarder forwarder;
    final ElementInfo info;

    ForwardUserLeft(ListenerForwarder dispatcher, ElementInfo info) {
        this.forwarder = dispatcher;
        this.info = info;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onUserLeft(info);
        }
    }
}
