/*
 * A timer task that, when it fires, reports the connection as disconnected through its handler, if
 * one is set. The name, interval and repeat count are passed to TimerTask2.
 */
package com.belrazo.binder.connection;

class TimeoutTask extends TimerTask2 {
    final SocketConnection connection;


    TimeoutTask(final SocketConnection connection, final String name, final long interval, final int repeat) {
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
