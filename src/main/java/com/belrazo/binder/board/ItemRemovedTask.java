/*
 * Deferred onItemRemoved call carrying one ParticipantGroup, delivered only if the relay still
 * holds a listener when the task runs.
 */
package com.belrazo.binder.board;

class ItemRemovedTask implements Runnable {
    final TransferRelay relay;
    final ParticipantGroup item;

    ItemRemovedTask(TransferRelay relay, ParticipantGroup item) {
        this.relay = relay;
        this.item = item;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onItemRemoved(this.item);
        }

    }
}
