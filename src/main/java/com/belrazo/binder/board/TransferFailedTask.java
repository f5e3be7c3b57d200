/*
 * Deferred onTransferFailed call carrying the FileEntry with its code and message; it has the same
 * shape as TransferErrorTask but targets a different listener method.
 */
package com.belrazo.binder.board;

class TransferFailedTask implements Runnable {
    final TransferRelay relay;
    final FileEntry transfer;
    final int code;
    final String message;

    TransferFailedTask(TransferRelay relay, FileEntry transfer,
                      int code, String message) {
        this.relay = relay;
        this.transfer = transfer;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onTransferFailed(this.transfer, this.code, this.message);
        }

    }
}
