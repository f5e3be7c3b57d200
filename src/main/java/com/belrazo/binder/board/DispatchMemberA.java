/*
 * Task that, when run, passes its stored PageRef to onPageAdded on the wrapper's current listener,
 * or does nothing if that listener is null.
 */
package com.belrazo.binder.board;

class DispatchMemberA implements Runnable {
    final MainThreadBinderListener outer;
    final  PageRef  member;

    DispatchMemberA(MainThreadBinderListener outer, PageRef member) {
        super();
        this.outer = outer;
        this.member = member;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onPageAdded(this.member);
    }
}
