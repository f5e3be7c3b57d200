/*
 * Argument-free task that calls onDone on the session wrapper's listener when it runs, and does
 * nothing if that listener is null.
 */
package com.belrazo.binder.board;

class DispatchSessionC implements Runnable {
    final MainThreadSessionListener outer;

    DispatchSessionC(MainThreadSessionListener outer) {
        super();
        this.outer = outer;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onDone();
    }
}
