package com.belrazo.binder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * A web socket server on 127.0.0.1 (a free port) that the SDK's tests point the SDK at, standing for the SDK's
 * server: it accepts the connect and answers each request with success, to which a test adds what its job needs
 * (answer); text, close, error and start need nothing.
 */
public abstract class TestSocketServer extends WebSocketServer {

    protected TestSocketServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send(ClientResponse.newBuilder().setType(RequestType.CLIENT_REQUEST_CONNECT)
                .setCode(ResponseCode.RESPONSE_CONNECT_SUCCESS).build().toByteArray());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            OfflineRequest request = OfflineRequest.parseFrom(bytes);
            ClientResponse.ClientResponseBuilder answer = ClientResponse.newBuilder().setType(request.getType())
                    .setSequence(request.getSequence()).setCode(ResponseCode.RESPONSE_SUCCESS);
            answer(request, answer);
            conn.send(answer.build().toByteArray());
            answered(request);
        } catch (Exception e) {
            conn.close();
        }
    }

    /** Adds to the success answer of request what the test's job needs; called before it is sent. */
    protected void answer(OfflineRequest request, ClientResponse.ClientResponseBuilder answer) throws Exception {
    }

    /** Called once the answer to request is sent. */
    protected void answered(OfflineRequest request) {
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
