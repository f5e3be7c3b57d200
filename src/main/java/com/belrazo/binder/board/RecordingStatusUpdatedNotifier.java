/*
 * Runnable that passes a recording state, a BinderTypes.RecordingState, to the forwarder's
 * listener when run. Without a listener, the update is dropped.
 */
package com.belrazo.binder.board;

class RecordingStatusUpdatedNotifier implements Runnable {
    final SessionEventForwarder owner;
    final BinderTypes.RecordingState status;

    RecordingStatusUpdatedNotifier(SessionEventForwarder owner, BinderTypes.RecordingState status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onRecordingStatusUpdated(this.status);
        }

    }
}
