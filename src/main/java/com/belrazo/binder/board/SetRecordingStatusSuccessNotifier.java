/*
 * Runnable that reports a successful recording-status change to the forwarder's listener, if one
 * is set when it runs.
 */
package com.belrazo.binder.board;

class SetRecordingStatusSuccessNotifier implements Runnable {
    final SessionEventForwarder owner;

    SetRecordingStatusSuccessNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onSetRecordingStatusSuccess();
        }

    }
}
