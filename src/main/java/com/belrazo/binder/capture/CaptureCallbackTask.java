package com.belrazo.binder.capture;

import com.belrazo.binder.connection.ExecutableTask;
import com.belrazo.binder.connection.SocketConnection;

/**
 * Queued task that serialises a protocol message and sends it on the given connection.
 */
class CaptureCallbackTask extends ExecutableTask {
    final DataSharingClient owner;
    private final SocketConnection callback;
    private final DsProto.DsMessage source;

    CaptureCallbackTask(DataSharingClient dataSharingClient, String abstractlxcOp,
                        SocketConnection callback, DsProto.DsMessage source) {
        super(abstractlxcOp);
        owner = dataSharingClient;
        this.callback = callback;
        this.source = source;
    }

    @Override
    public void execute() {
        // A null connection drops the message without reporting anything.
        if (callback != null) {
            callback.send(source.toByteArray());
        }
    }
}
