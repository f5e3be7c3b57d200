/*
 * Deferred call that hands the captured code and message to onRegisterFailed on the relay's
 * listener, read when the task runs rather than when it is posted.
 */
package com.belrazo.binder.board;

class ErrorTask implements Runnable {
    final ListenerRelay relay;
    final int code;
    final String message;

    ErrorTask(ListenerRelay relay, int code, String message) {
        this.relay = relay;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onRegisterFailed(this.code, this.message);
        }

    }
}
