/*
 * Deferred onTransferBytes call carrying one FileEntry and its done and total byte counts, fixed
 * when the task is built, so each report from the relay becomes a separate task.
 */
package com.belrazo.binder.board;

class TransferBytesTask implements Runnable {
    final TransferRelay relay;
    final FileEntry transfer;
    /**
     * This holds the value passed at posting, even if the transfer has advanced by the time run
     * executes.
     */
    final long bytesDone;
    final long bytesTotal;

    TransferBytesTask(TransferRelay relay, FileEntry transfer,
                      long bytesDone, long bytesTotal) {
        this.relay = relay;
        this.transfer = transfer;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onTransferBytes(this.transfer, this.bytesDone, this.bytesTotal);
        }

    }
}
