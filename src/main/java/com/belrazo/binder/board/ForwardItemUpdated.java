/*
 * Runnable posted by ListenerForwarder.onItemUpdated; when run it hands the stored PageItem to
 * onItemUpdated on the forwarder's current listener, if one is set.
 */
package com.belrazo.binder.board;

class ForwardItemUpdated implements Runnable {
    final ListenerForwarder forwarder;
    final PageItem item;

    ForwardItemUpdated(ListenerForwarder dispatcher, PageItem item) {
        this.forwarder = dispatcher;
        this.item = item;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onItemUpdated(item);
        }
    }
}
