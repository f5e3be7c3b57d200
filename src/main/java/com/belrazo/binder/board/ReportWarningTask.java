/*
 * Deferred call that passes the captured code and message to onMove on the holder's delegate, and
 * does nothing if that delegate is null when the task runs.
 */
package com.belrazo.binder.board;

class ReportWarningTask implements Runnable {
    final TodoListenerWrapper holder;
    final int code;
    final String message;

    ReportWarningTask(TodoListenerWrapper holder, int code, String message) {
        this.holder = holder;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.holder.delegate != null) {
            this.holder.delegate.onMove(this.code, this.message);
        }

    }
}
