/*
 * Runnable that, when run, calls stop() on the StatusForwarder's current delegate, or does nothing
 * if that delegate is null then.
 */
package com.belrazo.binder.board;

class RefreshTask implements Runnable {

    final StatusForwarder owner;

    RefreshTask(StatusForwarder outer) {
        this.owner = outer;
    }

    @Override
    public void run() {
        if (owner.delegate != null) {
            owner.delegate.stop();
        }
    }
}
