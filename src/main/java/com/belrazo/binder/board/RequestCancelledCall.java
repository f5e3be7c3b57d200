/*
 * Runnable that, when run, calls onRequestCancelled on the dispatcher's listener if that listener
 * is set at that moment.
 */
package com.belrazo.binder.board;

class RequestCancelledCall implements Runnable {
    final ListenerDispatcher dispatcher;

    RequestCancelledCall(ListenerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        if (dispatcher.listener != null) {
            dispatcher.listener.onRequestCancelled();
        }
    }
}
