/*
 * Task that, when run, passes its stored PageIdHolder to onSaved on the wrapper's current
 * listener, or drops it if none is set.
 */
package com.belrazo.binder.board;

class DispatchPageC implements Runnable {
    final MainThreadBinderListener outer;
    final  PageIdHolder  page;

    DispatchPageC(MainThreadBinderListener outer, PageIdHolder page) {
        super();
        this.outer = outer;
        this.page = page;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onSaved(this.page);
    }
}
