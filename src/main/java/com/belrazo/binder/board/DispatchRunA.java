/*
 * Argument-free task that calls onEmpty on the wrapper's listener when it runs, and skips the call
 * if none is set.
 */
package com.belrazo.binder.board;

class DispatchRunA implements Runnable {
    final MainThreadBinderListener outer;

    DispatchRunA(MainThreadBinderListener outer) {
        super();
        this.outer = outer;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onEmpty();
    }
}
