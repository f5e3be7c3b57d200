/*
 * Runnable that reports a successful save-recording request to the forwarder's listener, if one is
 * set when it runs.
 */
package com.belrazo.binder.board;

class SaveRecordingRequestSuccessNotifier implements Runnable {
    final SessionEventForwarder owner;

    SaveRecordingRequestSuccessNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onSaveRecordingRequestSuccess();
        }

    }
}
