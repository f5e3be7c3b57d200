/*
 * Runnable that reports a successful page-switch request to the forwarder's listener, if one is
 * set when it runs.
 */
package com.belrazo.binder.board;

class SwitchPageRequestSuccessNotifier implements Runnable {
    final SessionEventForwarder owner;

    SwitchPageRequestSuccessNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onSwitchPageRequestSuccess();
        }

    }
}
