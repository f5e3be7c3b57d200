/*
 * Runnable that, when run, calls onRequestSucceeded on the dispatcher's listener if that listener
 * is set at that moment.
 */
package com.belrazo.binder.board;

class RequestSucceededCall implements Runnable {
    final ListenerDispatcher dispatcher;

    RequestSucceededCall(ListenerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        if (dispatcher.listener != null) {
            dispatcher.listener.onRequestSucceeded();
        }
    }
}
