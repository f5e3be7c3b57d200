/*
 * Deferred call that hands the captured BoardUserProfile to onSsoOptionsLoaded on the relay's
 * listener, as that field stands when the task runs.
 */
package com.belrazo.binder.board;

class ResultTask implements Runnable {
    final ListenerRelay relay;
    final BoardUserProfile result;

    ResultTask(ListenerRelay relay, BoardUserProfile result) {
        this.relay = relay;
        this.result = result;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onSsoOptionsLoaded(this.result);
        }

    }
}
