package com.belrazo.binder;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import binderserver.BinderServer;

import com.belrazo.binder.connection.Reactor;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.UserInfo2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK session talks to its server: it opens its web socket to the server address, is online
 * once the server answers CONNECT, a user logging in through it comes online with the user the
 * server sends back (a wrong password is refused), and a contact coming online is reported. The
 * server is the stand-in, on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderSessionTest {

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

    private BinderServer server;
    private BinderSession sdk;
    private BinderSession bob;

    @After
    public void tearDown() throws Exception {
        for (BinderSession session : new BinderSession[] {sdk, bob}) {
            if (session != null) {
                session.shutdown(RuntimeEnvironment.getApplication());
            }
        }
        // The reactor outlives the test's application: let go of its alarm receiver there.
        Reactor.getInstance().setContext(null);
        server.stop();
    }


    private BinderSession startSdk(String name, AppListener appListener) throws Exception {
        if (server == null) {
            server = new BinderServer();
            server.start(0);
        }
        SDKConstant.BOARD_DOMAIN_WSS = "ws://127.0.0.1:" + server.getPort();
        Application app = RuntimeEnvironment.getApplication();
        File data = new File(app.getFilesDir(), name);
        data.mkdirs();
        final BinderSession session = new BinderSession();
        session.initialize(app, "moa-test", data.getPath(), false, new HashMap<String, String>(), appListener);
        assertTrue(waitFor(() -> session.isWebSocketConnected()));
        return session;
    }

    @Test
    public void aContactComingOnlineIsReportedToTheApp() throws Exception {
        AppListener appListener = new AppListener();
        sdk = startSdk("ann", appListener);
        assertTrue(StandIn.login(sdk, "ann@users.example"));

        bob = startSdk("bob", new AppListener());
        assertTrue(StandIn.login(bob, "bob@users.example"));

        assertTrue(waitFor(() -> appListener.presence.get() != null));
        assertEquals(Boolean.TRUE, appListener.presence.get().get("u2"));
    }

    @Test
    public void aUserLoggingInThroughTheSdkComesOnline() throws Exception {
        sdk = startSdk("ann", new AppListener());
        assertEquals(UserState.USER_STATE_NONE, sdk.getUserState());

        final AtomicReference<ClientResponse> answer = new AtomicReference<ClientResponse>();
        sdk.getClientInfo().login(UserInfo2.newBuilder().setEmail("ann@users.example").setPassword("wrong").build(),
                (response, request, context) -> answer.set(response), "login");
        assertTrue(waitFor(() -> answer.get() != null));
        assertEquals(ResponseCode.RESPONSE_ERROR_INVALID_TOKEN, answer.get().getCode());
        assertEquals(UserState.USER_STATE_NONE, sdk.getUserState());

        answer.set(null);
        sdk.getClientInfo().login(UserInfo2.newBuilder().setEmail("ann@users.example").setPassword("secret").build(),
                (response, request, context) -> answer.set(response), "login");

        assertTrue(waitFor(() -> answer.get() != null));
        assertEquals(ResponseCode.RESPONSE_SUCCESS, answer.get().getCode());
        assertEquals(UserState.USER_STATE_ONLINE, sdk.getUserState());
        assertEquals("u1", sdk.getClientInfo().getUserId());
    }
}
