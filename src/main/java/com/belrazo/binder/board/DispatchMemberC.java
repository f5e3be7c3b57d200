/*
 * Task that, when run, passes its stored PageRef to onPageChanged on the wrapper's current
 * listener, or drops it if none is set.
 */
package com.belrazo.binder.board;

class DispatchMemberC implements Runnable {
    final MainThreadBinderListener outer;
    final  PageRef  member;

    DispatchMemberC(MainThreadBinderListener outer, PageRef member) {
        super();
        this.outer = outer;
        this.member = member;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onPageChanged(this.member);
    }
}
