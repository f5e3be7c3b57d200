/*
 * Runnable that, when run, calls onClear on the wrapper's current delegate, or does nothing if the
 * delegate is null then.
 */
package com.belrazo.binder.board;

class OnStartTask implements Runnable {

    final TodoListenerWrapper owner;

    OnStartTask(TodoListenerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.delegate != null) {
            owner.delegate.onClear();
        }
    }
}
