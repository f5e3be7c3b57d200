/*
 * Runnable posted by ListenerForwarder.onReconnected, which posts even with no listener; when run,
 * it calls onReconnected only if a listener is set at that moment.
 */
package com.belrazo.binder.board;

class ForwardReconnected implements Runnable {
    final ListenerForwarder forwarder;

    ForwardReconnected(ListenerForwarder dispatcher) {
        this.forwarder = dispatcher;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onReconnected();
        }
    }
}
