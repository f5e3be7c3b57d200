/*
 * Runnable that stores a code, a message and a detail string and, when run, passes all three to
 * onStopFailedWithDetail on the dispatcher's listener, skipping a null listener.
 */
package com.belrazo.binder.board;

class IntStringStringCall implements Runnable {
    final ListenerDispatcher dispatcher;
    final int code;
    final java.lang.String message;
    final java.lang.String detail;

    IntStringStringCall(ListenerDispatcher dispatcher, int code, java.lang.String message,
            java.lang.String detail) {
        this.dispatcher = dispatcher;
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public void run() {
        if (dispatcher.listener != null) {
            dispatcher.listener.onStopFailedWithDetail(code, message, detail);
        }
    }
}
