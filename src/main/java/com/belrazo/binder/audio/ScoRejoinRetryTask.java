/*
 * Second delayed task, posted 15 s after headset audio connects, that calls the owner's rejoin
 * listener again.
 */
package com.belrazo.binder.audio;

class ScoRejoinRetryTask implements Runnable {
    final BluetoothUtil.BluetoothReceiver receiver;

    ScoRejoinRetryTask(BluetoothUtil.BluetoothReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.owner.listener.onRejoin();
    }
}
