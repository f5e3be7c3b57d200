/*
 * Runnable that reports a successful set-presenter request to the forwarder's listener, if one is
 * set when it runs.
 */
package com.belrazo.binder.board;

class SetPresenterSuccessNotifier implements Runnable {
    final SessionEventForwarder owner;

    SetPresenterSuccessNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onSetPresenterSuccess();
        }

    }
}
