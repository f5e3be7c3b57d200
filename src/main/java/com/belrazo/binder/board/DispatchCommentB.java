/*
 * Task that, when run, passes its stored PageItem to onItemRemoved on the wrapper's listener as it
 * is at that moment, skipping the call when it is null.
 */
package com.belrazo.binder.board;

class DispatchCommentB implements Runnable {
    final MainThreadBinderListener outer;
    final  PageItem  comment;

    DispatchCommentB(MainThreadBinderListener outer, PageItem comment) {
        super();
        this.outer = outer;
        this.comment = comment;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onItemRemoved(this.comment);
    }
}
