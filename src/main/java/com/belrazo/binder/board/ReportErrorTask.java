/*
 * Deferred call that passes the captured errorCode and message to the delegate's onUpdate; the
 * delegate is read from the holder at run time and may be null.
 */
package com.belrazo.binder.board;

class ReportErrorTask implements Runnable {
    final TodoListenerWrapper holder;
    final int errorCode;
    final String message;

    ReportErrorTask(TodoListenerWrapper holder, int errorCode, String message) {
        this.holder = holder;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.holder.delegate != null) {
            this.holder.delegate.onUpdate(this.errorCode, this.message);
        }

    }
}
