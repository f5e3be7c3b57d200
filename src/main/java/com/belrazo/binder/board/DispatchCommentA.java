/*
 * Task that, when run, passes its stored PageItem to onItemAdded on the wrapper's current
 * listener, or does nothing if that listener is null.
 */
package com.belrazo.binder.board;

class DispatchCommentA implements Runnable {
    final MainThreadBinderListener outer;
    final  PageItem  comment;

    DispatchCommentA(MainThreadBinderListener outer, PageItem comment) {
        super();
        this.outer = outer;
        this.comment = comment;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onItemAdded(this.comment);
    }
}
