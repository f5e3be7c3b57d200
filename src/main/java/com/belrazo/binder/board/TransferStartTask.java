/*
 * Deferred onTransferStart call for one FileEntry, delivered to the relay's listener as it stands
 * when the task runs, or skipped if null.
 */
package com.belrazo.binder.board;

class TransferStartTask implements Runnable {
    final TransferRelay relay;
    final FileEntry transfer;

    TransferStartTask(TransferRelay relay, FileEntry transfer) {
        this.relay = relay;
        this.transfer = transfer;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onTransferStart(this.transfer);
        }

    }
}
