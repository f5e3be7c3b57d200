/*
 * Deferred call that forwards the captured code and message to onLoginFailed2 on the relay's
 * listener, read at run time and skipped when null.
 */
package com.belrazo.binder.board;

class ProgressTask implements Runnable {
    final ListenerRelay relay;
    final int code;
    final String message;

    ProgressTask(ListenerRelay relay, int code, String message) {
        this.relay = relay;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onLoginFailed2(this.code, this.message);
        }

    }
}
