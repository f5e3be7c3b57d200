/*
 * Runnable posted by ListenerForwarder.onFailed; when run it passes the stored code and message to
 * onFailed on the forwarder's listener, if one is set.
 */
package com.belrazo.binder.board;

class ForwardIntString implements Runnable {
    final ListenerForwarder forwarder;
    final int code;
    final java.lang.String message;

    ForwardIntString(ListenerForwarder dispatcher, int code, java.lang.String message) {
        this.forwarder = dispatcher;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onFailed(code, message);
        }
    }
}
