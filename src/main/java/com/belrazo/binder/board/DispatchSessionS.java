/*
 * Argument-free task that calls onReady on the session wrapper's listener when it runs, and does
 * nothing if that listener is null.
 */
package com.belrazo.binder.board;

class DispatchSessionS implements Runnable {
    final MainThreadSessionListener outer;

    DispatchSessionS(MainThreadSessionListener outer) {
        super();
        this.outer = outer;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onReady();
    }
}
