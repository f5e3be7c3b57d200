/*
 * Runnable that stores a code and a message and, when run, passes both to onLoadFailed on the
 * dispatcher's listener, skipping a null listener.
 */
package com.belrazo.binder.board;

class LoadFailedCall implements Runnable {
    final ListenerDispatcher dispatcher;
    final int code;
    final String message;

    LoadFailedCall(ListenerDispatcher dispatcher, int code, String message) {
        this.dispatcher = dispatcher;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (dispatcher.listener != null) {
            dispatcher.listener.onLoadFailed(code, message);
        }
    }
}
