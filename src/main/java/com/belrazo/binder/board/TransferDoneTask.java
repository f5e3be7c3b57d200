/*
 * Deferred onTransferDone call for one FileEntry, delivered to the relay's current listener at run
 * time, or dropped if there is none.
 */
package com.belrazo.binder.board;

class TransferDoneTask implements Runnable {
    final TransferRelay relay;
    final FileEntry transfer;

    TransferDoneTask(TransferRelay relay, FileEntry transfer) {
        this.relay = relay;
        this.transfer = transfer;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onTransferDone(this.transfer);
        }

    }
}
