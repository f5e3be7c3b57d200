/*
 * Runnable that holds an object and two longs and, when run, passes them unchanged to
 * onRangeUpdated on the forwarder's current listener; nothing happens if that listener is null.
 */
package com.belrazo.binder.board;

class ForwardObjectLongLong implements Runnable {
    final ListenerForwarder forwarder;
    final Object pageAssets;
    final long number;
    final long delta;

    ForwardObjectLongLong(ListenerForwarder dispatcher, Object pageAssets, long number, long delta) {
        this.forwarder = dispatcher;
        this.pageAssets = pageAssets;
        this.number = number;
        this.delta = delta;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onRangeUpdated(pageAssets, number, delta);
        }
    }
}
