/*
 * Task that, when run, passes its stored FeedItem to onSlideAdded on the wrapper's current
 * listener, or does nothing if that listener is null.
 */
package com.belrazo.binder.board;

class DispatchBinderA implements Runnable {
    final MainThreadBinderListener outer;
    final  FeedItem  binder;

    DispatchBinderA(MainThreadBinderListener outer, FeedItem binder) {
        super();
        this.outer = outer;
        this.binder = binder;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onSlideAdded(this.binder);
    }
}
