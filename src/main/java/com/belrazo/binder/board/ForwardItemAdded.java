/*
 * Runnable posted by ListenerForwarder.onItemAdded; when run it hands the stored PageItem to the
 * forwarder's current listener, if one is set.
 */
package com.belrazo.binder.board;

class ForwardItemAdded implements Runnable {
    final ListenerForwarder forwarder;
    final PageItem item;

    ForwardItemAdded(ListenerForwarder dispatcher, PageItem item) {
        this.forwarder = dispatcher;
        this.item = item;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onItemAdded(item);
        }
    }
}
