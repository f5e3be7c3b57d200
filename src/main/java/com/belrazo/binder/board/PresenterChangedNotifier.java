/*
 * Runnable that tells the forwarder's listener the presenter changed, and skips the call when no
 * listener is set.
 */
package com.belrazo.binder.board;

class PresenterChangedNotifier implements Runnable {
    final SessionEventForwarder owner;

    PresenterChangedNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onPresenterChanged();
        }

    }
}
