package com.belrazo.binder.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.BinderSession;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import binderserver.BinderServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the SDK's socket rests on (against the server's stand-in): the session counts as
 * connected only once the server answers CONNECT, a lost socket is opened again, a request nobody answers ends in a timeout
 * answer, and a proxy that refuses the credentials is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEventTest {

    static class Listener implements WebSocketListener {
        final AtomicInteger connected = new AtomicInteger();
        final CountDownLatch proxyFailed = new CountDownLatch(1);

        public void onWebSocketConnected() {
            connected.incrementAndGet();
        }

        public void onWebSocketDisconnected() {
        }

        public void onProxyAuthFailed() {
            proxyFailed.countDown();
        }
    }

    private BinderServer server;
    private AudioEvent socket;

    @After
    public void tearDown() throws Exception {
        ProxySettings.setProxyEnabled(false);
        ProxySettings.setProxyAddress(null, 0);
        if (socket != null) {
            socket.close();
        }
        if (server != null) {
            server.stop();
        }
    }

    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void connectedOnlyOnceTheServerAnswersConnectAndOpenedAgainWhenLost() throws Exception {
        server = new BinderServer();
        server.start(0);
        int port = server.getPort();
        final Listener listener = new Listener();
        // the server answers CONNECT on its socket path only: a socket opened elsewhere is not connected
        socket = new AudioEvent(new BinderSession());
        socket.addListener(listener);
        socket.connect("ws://127.0.0.1:" + port + "/elsewhere", new HashMap<String, String>(), null);
        Thread.sleep(500);
        assertEquals(0, listener.connected.get());
        socket.close();

        socket = new AudioEvent(new BinderSession());
        socket.addListener(listener);
        socket.connect("ws://127.0.0.1:" + port + "/board?pnoff", new HashMap<String, String>(), null);
        assertTrue(waitFor(() -> listener.connected.get() == 1));

        // The server goes away and comes back on the same port: the socket is opened again.
        server.stop();
        server = new BinderServer();
        server.start(port);
        assertTrue(waitFor(() -> listener.connected.get() == 2));
        assertTrue(socket.isConnected());
    }

    @Test
    public void aRequestWithoutAnswerEndsInATimeoutAnswer() throws Exception {
        final AtomicReference<ClientResponse> answer = new AtomicReference<ClientResponse>();
        TransactionOwner owner = new TransactionOwner() {
            final ConnectionManager manager = new ConnectionManager(new BinderSession());

            public ConnectionManager getConnectionManager() {
                return manager;
            }

            public long getTransactionTimeout() {
                return 200;
            }
        };
        Transaction t = new Transaction(owner, OfflineRequest.newBuilder().setType(RequestType.USER_REQUEST_LOGIN)
                .setSequence("7").build(), new BoardListener() {
            public void onResponse(ClientResponse response, OfflineRequest request, Object context) {
                answer.set(response);
            }
        }, null);

        t.startTimeout();
        t.submit();

        assertTrue(waitFor(() -> answer.get() != null));
        assertEquals(ResponseCode.RESPONSE_ERROR_TIMEOUT, answer.get().getCode());
        // A late answer finds the transaction completed and calls nobody again.
        answer.set(null);
        t.complete(Transaction.TransactionState.ACKED, ClientResponse.newBuilder().setSequence("7").build());
        assertEquals(null, answer.get());
    }

    @Test
    public void aProxyRefusingTheCredentialsIsReported() throws Exception {
        final ServerSocket proxy = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            public void run() {
                // Every client is refused, as by a proxy: the SDK sessions that the tests' applications start (and
                // leave running) reconnect through it as well.
                while (!proxy.isClosed()) {
                    try {
                        Socket s = proxy.accept();
                        InputStream in = s.getInputStream();
                        in.read(new byte[1024]);
                        OutputStream out = s.getOutputStream();
                        out.write("HTTP/1.1 407 Proxy Authentication Required\r\nContent-Length: 0\r\n\r\n".getBytes());
                        out.flush();
                        s.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        t.start();
        socket = new AudioEvent(new BinderSession());
        Listener listener = new Listener();
        socket.addListener(listener);

        // Those sessions also set ProxySettings from the system's (no) proxy every second on the reactor: the test's
        // proxy is set and the socket, which reads it, opened in one reactor event.
        Reactor.getInstance().postEvent(new NamedReactorEvent("connectThroughProxy") {
            public void run() {
                ProxySettings.setProxyEnabled(true);
                ProxySettings.setProxyAddress("127.0.0.1", proxy.getLocalPort());
                ProxySettings.setProxyCredentials("ann", "wrong");
                socket.connect("ws://board.app.example/board?pnoff", new HashMap<String, String>(), null);
            }
        });

        assertTrue(listener.proxyFailed.await(30, TimeUnit.SECONDS));
        proxy.close();
    }
}
