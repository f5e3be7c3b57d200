/*
 * Deferred onItemMoved call carrying one ParticipantGroup, delivered to the relay's listener as it
 * stands at run time, if any.
 */
package com.belrazo.binder.board;

class ItemMovedTask implements Runnable {
    final TransferRelay relay;
    final ParticipantGroup item;

    ItemMovedTask(TransferRelay relay, ParticipantGroup item) {
        this.relay = relay;
        this.item = item;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onItemMoved(this.item);
        }

    }
}
