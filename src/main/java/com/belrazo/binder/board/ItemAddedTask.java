/*
 * Deferred onItemAdded call carrying one ParticipantGroup; the relay's listener is read when the
 * task runs, so a later setListener takes effect here.
 */
package com.belrazo.binder.board;

class ItemAddedTask implements Runnable {
    final TransferRelay relay;
    final ParticipantGroup item;

    ItemAddedTask(TransferRelay relay, ParticipantGroup item) {
        this.relay = relay;
        this.item = item;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onItemAdded(this.item);
        }

    }
}
