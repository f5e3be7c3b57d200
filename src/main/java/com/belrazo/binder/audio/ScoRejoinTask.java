/*
 * Delayed task, posted 10 s after headset audio connects, that calls the owning BluetoothUtil's
 * rejoin listener.
 */
package com.belrazo.binder.audio;

class ScoRejoinTask implements Runnable {
    final BluetoothUtil.BluetoothReceiver receiver;

    ScoRejoinTask(BluetoothUtil.BluetoothReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.owner.listener.onRejoin();
    }
}
