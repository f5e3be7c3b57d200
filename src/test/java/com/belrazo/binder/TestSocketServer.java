package com.belrazo.binder;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.server.WebSocketServer;

/**
 * A web socket server on 127.0.0.1 (a free port) that the SDK's tests point the SDK at, standing for the SDK's
 * server: each test answers the binary requests its job needs; text, close, error and start need nothing.
 */
public abstract class TestSocketServer extends WebSocketServer {

    protected TestSocketServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
