/*
 * Deferred call that delivers onSsoOptionsFailed, with the captured code and message, to whatever
 * listener the relay holds when it runs.
 */
package com.belrazo.binder.board;

class AlertTask2 implements Runnable {
    final ListenerRelay relay;
    final int code;
    final String message;

    AlertTask2(ListenerRelay relay, int code, String message) {
        this.relay = relay;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onSsoOptionsFailed(this.code, this.message);
        }

    }
}
