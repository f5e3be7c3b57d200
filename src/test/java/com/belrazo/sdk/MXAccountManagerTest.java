package com.belrazo.sdk;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import binderserver.BinderServer;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as the messenger starts it (MXAccountManager.createInstance, as MOAApp does) talks to
 * its server over a web socket: here the server's stand-in on 127.0.0.1, which the app's
 * WebSocketUrl setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class MXAccountManagerTest {
    private BinderServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop(server);
    }

    @Test
    public void theSdkStartedByTheAppConnectsToItsServer() throws Exception {
        MXAccountManager manager = MXAccountManager.createInstance(RuntimeEnvironment.getApplication());

        assertNotNull(manager);
        final BinderSession sdk = ApplicationDelegate.getSdk();
        // the stand-in answers CONNECT only on the server's socket path (/board)
        assertTrue(waitFor(() -> sdk.isWebSocketConnected()));
    }
}
