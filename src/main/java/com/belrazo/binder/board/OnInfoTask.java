/*
 * Runnable holding a status code and description that, when run, passes both to onPatch on the
 * wrapper's current delegate, or does nothing when none is set.
 */
package com.belrazo.binder.board;

class OnInfoTask implements Runnable {

    final TodoListenerWrapper owner;
    final int code;
    final String desc;

    OnInfoTask(TodoListenerWrapper wrapper, int status, String desc) {
        this.owner = wrapper;
        this.code = status;
        this.desc = desc;
    }

    @Override
    public void run() {
        if (owner.delegate != null) {
            owner.delegate.onPatch(code, desc);
        }
    }
}
