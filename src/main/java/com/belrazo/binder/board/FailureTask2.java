/*
 * Deferred onAccessTokenFailed call; its own null check is the only guard, because the relay posts
 * this task even when no listener is set.
 */
package com.belrazo.binder.board;

class FailureTask2 implements Runnable {
    final ListenerRelay relay;
    final int code;
    final String message;

    FailureTask2(ListenerRelay relay, int code, String message) {
        this.relay = relay;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onAccessTokenFailed(this.code, this.message);
        }

    }
}
