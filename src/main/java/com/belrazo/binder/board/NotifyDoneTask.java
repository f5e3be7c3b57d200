/*
 * Deferred call to onStop on the holder's delegate, which is read when the task runs and skipped
 * if null.
 */
package com.belrazo.binder.board;

class NotifyDoneTask implements Runnable {
    final TodoListenerWrapper holder;

    NotifyDoneTask(TodoListenerWrapper holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (this.holder.delegate != null) {
            this.holder.delegate.onStop();
        }

    }
}
