/*
 * Task that, when run, passes its stored FeedItem to onSlideChanged on the wrapper's current
 * listener, or drops it if no listener is set by then.
 */
package com.belrazo.binder.board;

class DispatchBinderC implements Runnable {
    final MainThreadBinderListener outer;
    final  FeedItem  binder;

    DispatchBinderC(MainThreadBinderListener outer, FeedItem binder) {
        super();
        this.outer = outer;
        this.binder = binder;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onSlideChanged(this.binder);
    }
}
