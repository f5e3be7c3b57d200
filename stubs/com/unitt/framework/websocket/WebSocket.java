// Stand-in for com.unitt.framework.websocket (not served): the socket that the SDK opens, sends on
// and closes. See simple/SimpleWebSocket.java for the working socket.
package com.unitt.framework.websocket;

public interface WebSocket {
    void open();

    void close();

    void sendMessage(byte[] message);

    void ping(String message);
}
