/*
 * Task that, when run, passes its stored PageRef to onPageRemoved on the wrapper's listener as
 * read at that moment, skipping a null one.
 */
package com.belrazo.binder.board;

class DispatchMemberB implements Runnable {
    final MainThreadBinderListener outer;
    final  PageRef  member;

    DispatchMemberB(MainThreadBinderListener outer, PageRef member) {
        super();
        this.outer = outer;
        this.member = member;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onPageRemoved(this.member);
    }
}
