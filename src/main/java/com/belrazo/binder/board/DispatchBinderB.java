/*
 * Task that, when run, passes its stored FeedItem to onSlideRemoved on the wrapper's listener as
 * it is at that moment, skipping the call when it is null.
 */
package com.belrazo.binder.board;

class DispatchBinderB implements Runnable {
    final MainThreadBinderListener outer;
    final  FeedItem  binder;

    DispatchBinderB(MainThreadBinderListener outer, FeedItem binder) {
        super();
        this.outer = outer;
        this.binder = binder;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onSlideRemoved(this.binder);
    }
}
