package com.belrazo.binder.board;

/**
 * Posted task that calls onUpgradeRequired on the relay's current listener.
 */
class CancelTask implements Runnable {
    final ListenerRelay relay;

    CancelTask(ListenerRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        // Uses the listener set at run time, not at post time.
        if (this.relay.listener != null) {
            this.relay.listener.onUpgradeRequired();
        }

    }
}
