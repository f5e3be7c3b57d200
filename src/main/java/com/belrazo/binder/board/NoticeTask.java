/*
 * Deferred onNotice call with a captured code and message, delivered to whichever listener the
 * TransferRelay holds when run executes, if it holds one.
 */
package com.belrazo.binder.board;

class NoticeTask implements Runnable {
    final TransferRelay relay;
    final int code;
    final String message;

    NoticeTask(TransferRelay relay, int code, String message) {
        this.relay = relay;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onNotice(this.code, this.message);
        }

    }
}
