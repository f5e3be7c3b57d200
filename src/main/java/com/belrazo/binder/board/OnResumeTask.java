/*
 * Runnable that, when run, calls onRefresh on the wrapper's current delegate, or does nothing if
 * the delegate is null then.
 */
package com.belrazo.binder.board;

class OnResumeTask implements Runnable  {
    final TodoListenerWrapper owner;

    OnResumeTask(TodoListenerWrapper wrapper) {
        this.owner = wrapper;
    }

    @Override
    public void run() {
        if (owner.delegate != null) {
            owner.delegate.onRefresh();
        }
    }
}
