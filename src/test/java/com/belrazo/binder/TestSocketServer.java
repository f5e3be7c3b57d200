package com.belrazo.binder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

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

    /** Polls condition for up to 30 s; what the SDK hands to the main thread runs in between. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
