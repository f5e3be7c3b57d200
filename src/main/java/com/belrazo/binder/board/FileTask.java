/*
 * Deferred call that forwards the captured name, key and size, in that order, to onTokenRedirect
 * on the relay's listener, and skips it when that listener is null at run time.
 */
package com.belrazo.binder.board;

class FileTask implements Runnable {
    final ListenerRelay relay;
    final String name;
    final String key;
    final long size;

    FileTask(ListenerRelay relay, String name, String key, long size) {
        this.relay = relay;
        this.name = name;
        this.key = key;
        this.size = size;
    }

    @Override
    public void run() {
        if (this.relay.listener != null) {
            this.relay.listener.onTokenRedirect(this.name, this.key, this.size);
        }

    }
}
