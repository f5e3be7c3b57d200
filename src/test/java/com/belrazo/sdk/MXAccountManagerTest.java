package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import com.belrazo.binder.TestSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as the messenger starts it (MXAccountManager.createInstance, as MOAApp does) talks to
 * its server over a web socket: here a server on 127.0.0.1 run by the test, which the app's
 * WebSocketUrl setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class MXAccountManagerTest {

    /** Answers the opening with CONNECT. */
    static class SdkServer extends TestSocketServer {
        final CountDownLatch opened = new CountDownLatch(1);
        final AtomicReference<String> path = new AtomicReference<String>();
        final AtomicReference<String> agent = new AtomicReference<String>();

        SdkServer() {
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            path.set(handshake.getResourceDescriptor());
            agent.set(handshake.getFieldValue("User-Agent"));
            super.onOpen(conn, handshake);
            opened.countDown();
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
        }
    }

    private SdkServer server;

    @Before
    public void startServer() throws Exception {
        server = new SdkServer();
        server.start();
        for (int i = 0; i < 100 && server.getPort() <= 0; i++) {
            Thread.sleep(20);
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("com.belrazo.sdk.WebSocketUrl", "ws://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        MXAccountManager.releaseInstance();
        // The reactor outlives the test's application: let go of its alarm receiver there.
        Reactor.getInstance().setContext(null);
        server.stop(1000);
    }

    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void theSdkStartedByTheAppConnectsToItsServer() throws Exception {
        MXAccountManager manager = MXAccountManager.createInstance(RuntimeEnvironment.getApplication());

        assertNotNull(manager);
        assertTrue(server.opened.await(30, TimeUnit.SECONDS));
        assertEquals("/board?pnoff", server.path.get());
        assertTrue(server.agent.get().length() > 0);
        final BinderSession sdk = ApplicationDelegate.getSdk();
        assertTrue(waitFor(() -> sdk.isWebSocketConnected()));
    }
}
