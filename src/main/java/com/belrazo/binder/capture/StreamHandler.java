package com.belrazo.binder.capture;

import com.belrazo.binder.MainThreadPoster;
import com.belrazo.binder.connection.ConnectionHandler;

/**
 * Moves connection events to the main thread; only raw data is handled on the calling thread.
 */
public abstract class StreamHandler extends ConnectionHandler {
    public StreamHandler() {
        // No parent handler is passed up.
        super(null);
    }

    @Override
    public void onOpen() {
        MainThreadPoster.getInstance().post(new OpenTask(this));
    }

    @Override
    public void onClose() {
        MainThreadPoster.getInstance().post(new CloseTask(this));
    }

    @Override
    public void onMessage(String recvMessage) {
        MainThreadPoster.getInstance().post(new MessageTask(this, recvMessage));
    }

    @Override
    public void onTimeout() {
        MainThreadPoster.getInstance().post(new TimeoutTask(this));
    }

    @Override
    public void onData(byte[] data) {
        // Null data is dropped; data is handled at once, unlike the other events.
        if (data != null) {
            this.handleData(data, this);
        }
    }

    /**
     * By default text messages are ignored; subclasses override to handle them.
     */
    public void handleMessage(String msg, ConnectionHandler connection) {
    }

    public abstract void handleTimeout(ConnectionHandler connection);

    public abstract void notifyEvent(ConnectionEvent event, ConnectionHandler connection);

    public abstract void handleData(byte[] data, ConnectionHandler connection);

    public abstract void notifyStatus(ConnectionEvent event, ConnectionHandler connection);

    protected enum ConnectionEvent {
        OPEN,
        ERROR,
        CLOSE,
        READ_TIMEOUT
    }
}
