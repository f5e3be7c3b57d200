/*
 * Task that, when run, passes its stored PageItem to onItemChanged on the wrapper's current
 * listener, or drops it if no listener is set by then.
 */
package com.belrazo.binder.board;

class DispatchCommentC implements Runnable {
    final MainThreadBinderListener outer;
    final  PageItem  comment;

    DispatchCommentC(MainThreadBinderListener outer, PageItem comment) {
        super();
        this.outer = outer;
        this.comment = comment;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onItemChanged(this.comment);
    }
}
