// Stand-in for the web socket client library com.unitt.framework.websocket (not served by any
// registry): the callbacks a socket reports to its owner. Written from the callers in
// com.belrazo.binder.connection; the socket work itself is done by Java-WebSocket (org.java_websocket).
package com.unitt.framework.websocket;

import java.util.List;

public interface WebSocketObserver {
    void onOpen(String serverHandshake, List<String> protocols);

    void onTextMessage(String message);

    void onBinaryMessage(byte[] message);

    void onClose(int code, String reason, Exception ex);

    void onError(Exception ex);

    void onPing(String message);

    void onPong(String message);

    void onReceiveData();

    void onProxyAuthFailed();
}
