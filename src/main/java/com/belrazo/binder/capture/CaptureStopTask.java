package com.belrazo.binder.capture;

import com.belrazo.binder.connection.ExecutableTask;

/**
 * Queued task whose execute reconnects the owner's socket.
 */
class CaptureStopTask extends ExecutableTask {
    final DataSharingClient owner;

    CaptureStopTask(DataSharingClient dataSharingClient, String abstractlxcOp) {
        super(abstractlxcOp);
        owner = dataSharingClient;
    }

    @Override
    public void execute() {
        owner.connectSocket();
    }
}
