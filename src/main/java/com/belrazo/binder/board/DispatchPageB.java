/*
 * Task that, when run, passes its stored PageIdHolder to onClosed on the wrapper's listener as
 * read at that moment, skipping a null one.
 */
package com.belrazo.binder.board;

class DispatchPageB implements Runnable {
    final MainThreadBinderListener outer;
    final  PageIdHolder  page;

    DispatchPageB(MainThreadBinderListener outer, PageIdHolder page) {
        super();
        this.outer = outer;
        this.page = page;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onClosed(this.page);
    }
}
