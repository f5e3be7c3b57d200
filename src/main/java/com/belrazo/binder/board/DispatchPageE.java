/*
 * Task that, when run, passes its stored PageIdHolder to the single-argument onError of the
 * wrapper's current listener, skipping a null one.
 */
package com.belrazo.binder.board;

class DispatchPageE implements Runnable {
    final MainThreadBinderListener outer;
    final  PageIdHolder  page;

    DispatchPageE(MainThreadBinderListener outer, PageIdHolder page) {
        super();
        this.outer = outer;
        this.page = page;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onError(this.page);
    }
}
