/*
 * Runnable posted by ListenerForwarder.onItemRemoved; when run it hands the stored PageItem to
 * onItemRemoved on the forwarder's current listener, if one is set.
 */
package com.belrazo.binder.board;

class ForwardItemRemoved implements Runnable {
    final ListenerForwarder forwarder;
    final PageItem item;

    ForwardItemRemoved(ListenerForwarder dispatcher, PageItem item) {
        this.forwarder = dispatcher;
        this.item = item;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onItemRemoved(item);
        }
    }
}
