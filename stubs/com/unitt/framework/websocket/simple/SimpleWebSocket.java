// Stand-in for com.unitt.framework.websocket (not served): a working web socket that hands the
// protocol to the served Java-WebSocket library (org.java_websocket) and reports to a
// WebSocketObserver. Each socket opens once; the first of error or close is reported.
package com.unitt.framework.websocket.simple;

import com.unitt.framework.websocket.HandshakeHeader;
import com.unitt.framework.websocket.WebSocket;
import com.unitt.framework.websocket.WebSocketConnectConfig;
import com.unitt.framework.websocket.WebSocketObserver;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;

public class SimpleWebSocket implements WebSocket {
    protected final WebSocketObserver observer;
    protected final WebSocketConnectConfig config;
    private final WebSocketClient client;
    private final AtomicBoolean ended = new AtomicBoolean();

    public SimpleWebSocket(WebSocketObserver observer, NetworkSocket network, WebSocketConnectConfig config) {
        this.observer = observer;
        this.config = config;
        Map<String, String> headers = new HashMap<String, String>();
        if (config.getClientHeaders() != null) {
            for (HandshakeHeader header : config.getClientHeaders()) {
                headers.put(header.getKey(), header.getValue());
            }
        }
        this.client = new Client(config, headers);
        SocketFactory factory = network.factoryFor(config);
        if (factory != null) {
            client.setSocketFactory(factory);
        }
    }

    /**
     * Reports the end of the socket once, whichever of error and close comes first. Takes no lock on this
     * socket: its owner holds that lock while it closes the socket, which waits for the client's thread.
     */
    private boolean end() {
        return ended.compareAndSet(false, true);
    }

    @Override
    public void open() {
        client.connect();
    }

    @Override
    public void close() {
        client.close();
    }

    /** A socket that is not open (yet or any more) drops what is sent on it. */
    @Override
    public void sendMessage(byte[] message) {
        try {
            client.send(message);
        } catch (WebsocketNotConnectedException e) {
            // dropped: the owner learns of the closed socket through onClose
        }
    }

    @Override
    public void ping(String message) {
        try {
            client.sendPing();
        } catch (WebsocketNotConnectedException e) {
            // dropped, as a message
        }
    }

    private class Client extends WebSocketClient {
        Client(WebSocketConnectConfig config, Map<String, String> headers) {
            super(config.getUrl(), headers);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            List<String> protocols = new ArrayList<String>();
            String protocol = handshake.getFieldValue("Sec-WebSocket-Protocol");
            if (protocol != null && protocol.length() > 0) {
                for (String p : protocol.split(",")) {
                    protocols.add(p.trim());
                }
            }
            observer.onOpen(handshake.getHttpStatusMessage(), protocols);
        }

        @Override
        public void onMessage(String message) {
            observer.onReceiveData();
            observer.onTextMessage(message);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            observer.onReceiveData();
            observer.onBinaryMessage(data);
        }

        @Override
        public void onWebsocketPing(org.java_websocket.WebSocket conn, Framedata f) {
            super.onWebsocketPing(conn, f);
            ByteBuffer payload = f.getPayloadData().duplicate();
            byte[] data = new byte[payload.remaining()];
            payload.get(data);
            observer.onPing(new String(data));
        }

        @Override
        public void onWebsocketPong(org.java_websocket.WebSocket conn, Framedata f) {
            observer.onReceiveData();
            observer.onPong("");
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (end()) {
                observer.onClose(code, reason, null);
            }
        }

        @Override
        public void onError(Exception ex) {
            if (ex instanceof NetworkSocket.ProxyAuthFailedException) {
                if (end()) {
                    observer.onProxyAuthFailed();
                }
            } else if (end()) {
                observer.onError(ex);
            }
        }
    }
}
