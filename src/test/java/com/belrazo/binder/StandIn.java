package com.belrazo.binder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import binderserver.BinderServer;

import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.sdk.MXAccountManager;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's server stand-in (stubs/servers/binderserver) as the SDK's tests run it: on a free port of 127.0.0.1,
 * the app's settings (the manifest's WebSocketUrl and ServerUrl) pointed at it.
 */
public final class StandIn {
    private StandIn() {
    }

    public static BinderServer start() throws Exception {
        endSdk();
        BinderServer server = new BinderServer();
        server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("com.belrazo.sdk.WebSocketUrl", "ws://127.0.0.1:" + server.getPort());
        info.applicationInfo.metaData.putString("com.belrazo.sdk.ServerUrl", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** The app's SDK started as MOAApp starts it, connected to the stand-in. */
    public static BinderSession startSdk() throws Exception {
        MXAccountManager.createInstance(RuntimeEnvironment.getApplication());
        final BinderSession sdk = ApplicationDelegate.getSdk();
        waitFor(() -> sdk.isWebSocketConnected());
        return sdk;
    }

    /** The SDK's own log-in (email and password) of a user of the stand-in's data file; true once online. */
    public static boolean login(BinderSession sdk, String email) throws Exception {
        sdk.getClientInfo().login(UserInfo2.newBuilder().setEmail(email).setPassword("secret").build(),
                (BoardListener) (response, request, context) -> { }, "login");
        return waitFor(() -> sdk.getUserState() == UserState.USER_STATE_ONLINE);
    }

    /** Stops the app's SDK and the stand-in. */
    public static void stop(BinderServer server) throws Exception {
        endSdk();
        // The reactor outlives the test's application: let go of its alarm receiver there.
        Reactor.getInstance().setContext(null);
        server.stop();
    }

    /**
     * Ends the app's SDK session through its own shutdown: the test's, or the one the app starts with the test's
     * application at the manifest's settings, which a new account manager replaces without ending it (it kept
     * reconnecting on the reactor in later tests).
     */
    public static void endSdk() {
        ApplicationDelegate.getSdk().shutdown(RuntimeEnvironment.getApplication());
        MXAccountManager.releaseInstance();
    }

    /**
     * Another member's phone: a client of his own (a socket to the stand-in), logged in as that user of the data file;
     * the listener takes what the stand-in sends it.
     */
    public static WebSocket client(BinderServer server, String email, WebSocket.Listener listener) {
        WebSocket client = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(
                URI.create("ws://127.0.0.1:" + server.getPort() + "/board"), listener).join();
        client.sendBinary(ByteBuffer.wrap(OfflineRequest.newBuilder().setType(RequestType.USER_REQUEST_LOGIN).setObject(
                SerializableMessage.newBuilder().setUser(UserInfo2.newBuilder().setEmail(email).setPassword("secret")))
                .build().toByteArray()), true).join();
        return client;
    }

    /** What the stand-in serves under that path over HTTP. */
    public static byte[] get(BinderServer server, String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Polls condition for up to 30 s; what the SDK hands to the main thread runs in between, at most
     * 10,000 tasks a poll, so that a main thread that is handed new work without end (a binder that
     * the user left, loaded again on each failure) still gets the condition checked and the test ends.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 600; i++) {
            for (int task = 0; task < 10000 && !main.isIdle(); task++) {
                main.runOneTask();
            }
            if (main.isIdle()) {
                main.idle();
            }
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
