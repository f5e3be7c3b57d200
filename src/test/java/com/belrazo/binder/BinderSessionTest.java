package com.belrazo.binder;

import static com.belrazo.binder.TestSocketServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserInfo2;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK session talks to its server: it opens its web socket to the server address, is online
 * once the server answers CONNECT, and a user logging in through it comes online with the user the
 * server sends back. The server is run by the test on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderSessionTest {

    static class SdkServer extends TestSocketServer {
        final AtomicReference<String> path = new AtomicReference<String>();
        final AtomicReference<RequestType> lastRequest = new AtomicReference<RequestType>();

        SdkServer() {
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            path.set(handshake.getResourceDescriptor());
            super.onOpen(conn, handshake);
        }

        @Override
        protected void answer(OfflineRequest request, ClientResponse.ClientResponseBuilder answer) {
            lastRequest.set(request.getType());
            if (request.getType() == RequestType.USER_REQUEST_LOGIN) {
                answer.setData(SerializableMessage.newBuilder().setUser(UserInfo2.newBuilder().setId("u1")
                        .setEmail(request.getObject().getUser().getEmail()).build()).build());
            }
        }
    }

    /** What the session tells the app. */
    static class AppListener implements BinderEventListener {
        final AtomicReference<UserState> state = new AtomicReference<UserState>();
        final AtomicReference<Map<String, Boolean>> presence = new AtomicReference<Map<String, Boolean>>();

        public void onUserStateChanged(UserState s) {
            state.set(s);
        }

        public void onNotification(Bundle payload) {
        }

        public void onGroupStatusChanged() {
        }

        public void onPresenceChanged(Map<String, Boolean> presenceMap) {
            presence.set(presenceMap);
        }

        public void onNetworkStateChanged(boolean connected) {
        }

        public void onWebSocketConnected() {
        }

        public void onWebSocketDisconnected() {
        }

        public void onProxyAuthFailed() {
        }
    }

    private SdkServer server;
    private BinderSession sdk;

    @After
    public void tearDown() throws Exception {
        if (sdk != null) {
            sdk.shutdown(RuntimeEnvironment.getApplication());
        }
        // The reactor outlives the test's application: let go of its alarm receiver there.
        Reactor.getInstance().setContext(null);
        server.stop(1000);
    }


    private BinderSession startSdk(AppListener appListener) throws Exception {
        server = new SdkServer();
        server.start();
        assertTrue(waitFor(() -> server.getPort() > 0));
        SDKConstant.BOARD_DOMAIN_WSS = "ws://127.0.0.1:" + server.getPort();
        Application app = RuntimeEnvironment.getApplication();
        File data = new File(app.getFilesDir(), "sdk");
        data.mkdirs();
        final BinderSession session = new BinderSession();
        session.initialize(app, "moa-test", data.getPath(), false, new HashMap<String, String>(), appListener);
        assertTrue(waitFor(() -> session.isWebSocketConnected()));
        return session;
    }

    @Test
    public void presenceTheServerPushesReachesTheApp() throws Exception {
        AppListener appListener = new AppListener();
        sdk = startSdk(appListener);

        server.broadcast(ClientResponse.newBuilder().setCode(ResponseCode.RESPONSE_SUBSCRIPTION_DATA)
                .setObject(SerializableMessage.newBuilder().setContacts(SerializableMessage.ContactsUpdate.newBuilder()
                        .addUsers(UserInfo2.newBuilder().setId("u2").setOnline(true).build()).build()).build())
                .build().toByteArray());

        assertTrue(waitFor(() -> appListener.presence.get() != null));
        assertEquals(Boolean.TRUE, appListener.presence.get().get("u2"));
    }

    @Test
    public void aUserLoggingInThroughTheSdkComesOnline() throws Exception {
        sdk = startSdk(new AppListener());
        assertEquals("/board?pnoff", server.path.get());
        assertEquals(UserState.USER_STATE_NONE, sdk.getUserState());

        final AtomicReference<ClientResponse> answer = new AtomicReference<ClientResponse>();
        sdk.getClientInfo().login(UserInfo2.newBuilder().setEmail("ann@users.example").build(), new BoardListener() {
            @Override
            public void onResponse(ClientResponse response, OfflineRequest request, Object context) {
                answer.set(response);
            }
        }, "login");

        assertTrue(waitFor(() -> answer.get() != null));
        assertEquals(RequestType.USER_REQUEST_LOGIN, server.lastRequest.get());
        assertEquals(ResponseCode.RESPONSE_SUCCESS, answer.get().getCode());
        assertEquals(UserState.USER_STATE_ONLINE, sdk.getUserState());
        assertEquals("u1", sdk.getClientInfo().getUserId());
    }
}
