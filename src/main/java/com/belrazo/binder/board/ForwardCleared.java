/*
 * Runnable posted by ListenerForwarder.onCleared; when run it calls onCleared on the forwarder's
 * current listener, if one is set.
 */
package com.belrazo.binder.board;

class ForwardCleared implements Runnable {
    final ListenerForwarder forwarder;

    ForwardCleared(ListenerForwarder dispatcher) {
        this.forwarder = dispatcher;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onCleared();
        }
    }
}
