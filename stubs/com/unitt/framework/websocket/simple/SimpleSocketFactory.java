// Stand-in for com.unitt.framework.websocket (not served): makes the plain socket for a config.
package com.unitt.framework.websocket.simple;

import com.unitt.framework.websocket.WebSocket;
import com.unitt.framework.websocket.WebSocketConnectConfig;
import com.unitt.framework.websocket.WebSocketObserver;

public class SimpleSocketFactory {
    public static WebSocket create(WebSocketConnectConfig config, WebSocketObserver observer) {
        return new SimpleWebSocket(observer, new NetworkSocket(), config);
    }
}
