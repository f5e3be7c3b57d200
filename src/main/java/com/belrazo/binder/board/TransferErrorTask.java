/*
 * Deferred onTransferError call carrying the FileEntry together with the captured code and
 * message, in that order; the relay's listener is read at run time and skipped when null.
 */
package com.belrazo.binder.board;

class TransferErrorTask implements Runnable {
    final TransferRelay relay;
    final FileEntry transfer;
    final int code;
    final String message;

    TransferErrorTask(TransferRelay relay, FileEntry transfer,
                      int code, String message) {
        this.relay = relay;
        this.transfer = transfer;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onTransferError(this.transfer, this.code, this.message);
        }

    }
}
