/*
 * Bridges websocket library callbacks to the owning SocketConnection's handler. Opening starts the
 * connection's ping timer on the Reactor, while closing or an error stops it and reports a
 * disconnect; errors go through onClose with code -1. Binary messages and pongs are forwarded, and
 * incoming data stamps the connection's last activity time. Each forward is skipped when the
 * connection has no handler.
 */
package com.belrazo.binder.connection;

import com.unitt.framework.websocket.WebSocketObserver;

import java.util.List;

class SocketObserver implements WebSocketObserver {
    final SocketConnection connection;

    SocketObserver(final SocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onTextMessage(final String msg) {
    }

    @Override
    public void onBinaryMessage(final byte[] msg) {
        SocketConnection.log.debug("On Binary Message: " + msg.length + ", websocket=" + this.connection);
        if (this.connection.handler != null) {
            this.connection.handler.onMessage(msg);
        }
    }

    @Override
    public void onClose(final int code, final String reason, final Exception ex) {
        SocketConnection.log.debug("On Close: status=" + code + ", message=" + reason + ", exception=" + ex);
        // Stops the ping timer before notifying the handler, so no ping fires on a closed socket.
        Reactor.getInstance().removeTimer(this.connection.pingTask);
        if (this.connection.handler != null) {
            this.connection.handler.onDisconnected();
        }
    }

    @Override
    public void onError(final Exception ex) {
        SocketConnection.log.errorWithThrowable("onError, e=" + ex.getMessage(), ex);
        // Code -1 marks a close caused by an error; the handler sees the same onDisconnected as
        // for a normal close.
        this.onClose(-1, "onError", ex);
    }

    @Override
    public void onOpen(final String serverHandshake, final List<String> protocols) {
        if (this.connection.handler != null) {
            this.connection.handler.onConnected();
        }
        // The handler is told the socket is connected before the periodic ping timer starts.
        Reactor.getInstance().addTimer(this.connection.pingTask);
    }

    @Override
    public void onPing(final String msg) {
        SocketConnection.log.debug("ping, msg=" + msg + ", websocket=" + this.connection);
    }

    @Override
    public void onPong(final String msg) {
        SocketConnection.log.debug("pong, msg=" + msg + ", websocket=" + this.connection);
        if (this.connection.handler != null) {
            this.connection.handler.onPong(msg);
        }
    }

    @Override
    public void onReceiveData() {
        SocketConnection.log.debug("receiving, websocket=" + this.connection);
        // Records when bytes last arrived; this happens even before a full message is assembled.
        this.connection.setLastActivityTime(System.currentTimeMillis());
    }

    @Override
    public void onProxyAuthFailed() {
        SocketConnection.log.warn("PROXY:websocket proxy authorization failed");
        if (this.connection.handler != null) {
            this.connection.handler.onProxyAuthFailed();
        }
    }
}
