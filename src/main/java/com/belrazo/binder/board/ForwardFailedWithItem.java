/*
 * Runnable posted by ListenerForwarder.onFailedWithItem. It holds the error code, message and
 * PageItem and, when run, hands all three to onFailedWithItem on the forwarder's listener,
 * skipping a null listener.
 */
package com.belrazo.binder.board;

class ForwardFailedWithItem implements Runnable {
    final ListenerForwarder forwarder;
    final int errorCode;
    final java.lang.String errorMessage;
    final PageItem item;

    ForwardFailedWithItem(ListenerForwarder dispatcher, int errorCode, java.lang.String errorMessage,
            PageItem item) {
        this.forwarder = dispatcher;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.item = item;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onFailedWithItem(errorCode, errorMessage, item);
        }
    }
}
