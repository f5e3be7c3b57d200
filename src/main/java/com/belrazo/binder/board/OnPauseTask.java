/*
 * Runnable that, when run, calls onStart on the wrapper's current delegate, or does nothing if the
 * delegate is null then.
 */
package com.belrazo.binder.board;

class OnPauseTask implements Runnable {

    final TodoListenerWrapper owner;

    OnPauseTask(TodoListenerWrapper wrapper) {
        this.owner = wrapper;
    }

    @Override
    public void run() {
        if (owner.delegate != null) {
            owner.delegate.onStart();
        }
    }
}
