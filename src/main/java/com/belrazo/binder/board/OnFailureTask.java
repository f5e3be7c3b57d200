/*
 * Runnable holding a status code and description that, when run, passes both to onAdd on the
 * wrapper's current delegate, or does nothing when none is set.
 */
package com.belrazo.binder.board;

class OnFailureTask implements Runnable  {

    final TodoListenerWrapper owner;
    final int code;
    final String desc;

    OnFailureTask(TodoListenerWrapper wrapper, int status, String desc) {
        this.code = status;
        this.desc = desc;
        this.owner = wrapper;
    }

    @Override
    public void run() {
        if (owner.delegate != null) {
            owner.delegate.onAdd(code, desc);
        }
    }
}
