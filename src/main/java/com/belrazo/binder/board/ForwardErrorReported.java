/*
 * Runnable posted by ListenerForwarder.onErrorReported. It keeps the error code and message and,
 * when run, passes them to the forwarder's current listener if one is set.
 */
package com.belrazo.binder.board;

class ForwardErrorReported implements Runnable {
    final ListenerForwarder forwarder;
    final int errorCode;
    final java.lang.String message;

    ForwardErrorReported(ListenerForwarder dispatcher, int errorCode, java.lang.String message) {
        this.forwarder = dispatcher;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onErrorReported(errorCode, message);
        }
    }
}
