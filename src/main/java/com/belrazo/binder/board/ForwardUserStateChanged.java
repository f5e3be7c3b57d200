/*
 * Runnable posted by ListenerForwarder.onUserStateChanged; when run it passes the stored
 * ElementInfo to onUserStateChanged on the forwarder's current listener, if one is set.
 */
package com.belrazo.binder.board;

class ForwardUserStateChanged implements Runnable {
    final ListenerForwarder forwarder;
    final ElementInfo info;

    ForwardUserStateChanged(ListenerForwarder dispatcher, ElementInfo info) {
        this.forwarder = dispatcher;
        this.info = info;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onUserStateChanged(info);
        }
    }
}
