/*
 * Runnable that stores an int code and a message and, when run, passes both to onSyncError on the
 * dispatcher's listener, reading that field at run time and skipping a null listener.
 */
package com.belrazo.binder.board;

class SyncErrorCall implements Runnable {
    final ListenerDispatcher dispatcher;
    final int code;
    final java.lang.String message;

    SyncErrorCall(ListenerDispatcher dispatcher, int code, java.lang.String message) {
        this.dispatcher = dispatcher;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (dispatcher.listener != null) {
            dispatcher.listener.onSyncError(code, message);
        }
    }
}
