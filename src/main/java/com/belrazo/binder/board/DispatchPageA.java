/*
 * Task that, when run, passes its stored PageIdHolder to onOpened on the wrapper's current
 * listener, or does nothing if that listener is null.
 */
package com.belrazo.binder.board;

class DispatchPageA implements Runnable {
    final MainThreadBinderListener outer;
    final  PageIdHolder  page;

    DispatchPageA(MainThreadBinderListener outer, PageIdHolder page) {
        super();
        this.outer = outer;
        this.page = page;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onOpened(this.page);
    }
}
