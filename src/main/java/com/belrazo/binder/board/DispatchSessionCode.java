/*
 * Task that keeps an int code and a reason string from construction and, when run, passes both
 * unchanged to onError on the session wrapper's current listener, skipping a null listener.
 */
package com.belrazo.binder.board;

class DispatchSessionCode implements Runnable {
    final MainThreadSessionListener outer;
    final  int  code;
    final  String  reason;

    DispatchSessionCode(MainThreadSessionListener outer, int code, String reason) {
        super();
        this.outer = outer;
        this.code = code;
        this.reason = reason;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onError(this.code, this.reason);
    }
}
