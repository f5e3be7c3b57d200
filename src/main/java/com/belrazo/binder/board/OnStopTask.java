/*
 * Runnable that, when run, calls onReset on the wrapper's current delegate, or does nothing if the
 * delegate is null then.
 */
package com.belrazo.binder.board;

class OnStopTask implements Runnable {

    final TodoListenerWrapper owner;
    OnStopTask(TodoListenerWrapper wrapper) {
        this.owner = wrapper;
    }

    @Override
    public void run() {
        if (owner.delegate != null) {
            owner.delegate.onReset();
        }
    }
}
