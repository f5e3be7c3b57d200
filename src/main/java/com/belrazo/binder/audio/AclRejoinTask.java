/*
 * Delayed task that calls the owning BluetoothUtil's rejoin listener, read when it runs, 500 ms
 * after an ACL disconnect.
 */
package com.belrazo.binder.audio;

class AclRejoinTask implements Runnable {
    final BluetoothUtil.BluetoothReceiver receiver;

    AclRejoinTask(BluetoothUtil.BluetoothReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.owner.listener.onRejoin();
    }
}
