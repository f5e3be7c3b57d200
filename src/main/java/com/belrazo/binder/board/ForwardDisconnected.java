/*
 * Runnable posted by ListenerForwarder.onDisconnected; when run it calls onDisconnected on the
 * forwarder's current listener, or does nothing if none is set.
 */
package com.belrazo.binder.board;

class ForwardDisconnected implements Runnable {
    final ListenerForwarder forwarder;

    ForwardDisconnected(ListenerForwarder dispatcher) {
        this.forwarder = dispatcher;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onDisconnected();
        }
    }
}
