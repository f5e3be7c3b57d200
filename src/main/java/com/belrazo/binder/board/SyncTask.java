/*
 * Deferred onSync call with no arguments, made only if the relay still has a listener.
 */
package com.belrazo.binder.board;

class SyncTask implements Runnable {
    final TransferRelay relay;

    SyncTask(TransferRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onSync();
        }

    }
}
