/*
 * Runnable that hands the error code and message of a failed set-presenter request to the
 * forwarder's listener when run. If no listener is set, the error is dropped.
 */
package com.belrazo.binder.board;

class SetPresenterFailedNotifier implements Runnable {
    final SessionEventForwarder owner;
    final int errorCode;
    final String errorMessage;

    SetPresenterFailedNotifier(SessionEventForwarder owner, int errorCode, String errorMessage) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onSetPresenterFailed(this.errorCode, this.errorMessage);
        }

    }
}
