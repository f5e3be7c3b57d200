/*
 * Argument-free task that calls onIdle on the wrapper's listener when it runs, and skips the call
 * if none is set.
 */
package com.belrazo.binder.board;

class DispatchRunB implements Runnable {
    final MainThreadBinderListener outer;

    DispatchRunB(MainThreadBinderListener outer) {
        super();
        this.outer = outer;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onIdle();
    }
}
