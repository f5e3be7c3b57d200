/*
 * Runnable posted by ListenerForwarder.onEvent; when run it calls onEvent on the forwarder's
 * current listener, if one is set.
 */
package com.belrazo.binder.board;

class ForwardEvent implements Runnable {
    final ListenerForwarder forwarder;

    ForwardEvent(ListenerForwarder dispatcher) {
        this.forwarder = dispatcher;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onEvent();
        }
    }
}
