/*
 * Deferred call that passes the captured code and message to onError on the transfer relay's
 * listener, and is skipped when that listener is null at run time.
 */
package com.belrazo.binder.board;

class NoticeErrorTask implements Runnable {
    final TransferRelay relay;
    final int code;
    final String message;

    NoticeErrorTask(TransferRelay relay, int code, String message) {
        this.relay = relay;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onError(this.code, this.message);
        }

    }
}
