package com.belrazo.binder.connection;

/**
 * One-shot timer that reports a socket that could not be built or opened as disconnected.
 */
class ConnectFailedTask extends TimerTask2 {
    final SocketConnection connection;

    ConnectFailedTask(final SocketConnection connection, final String name, final long interval, final int repeat) {
        super(name, interval, repeat);
        this.connection = connection;
    }

    @Override
    public void onFire() {
        if (this.connection.handler != null) {
            this.connection.handler.onDisconnected();
        }
    }
}
