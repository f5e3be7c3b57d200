package com.belrazo.binder.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import binderserver.BinderServer;

import com.belrazo.binder.StandIn;
import com.belrazo.binder.connection.ProxySettings;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Resource downloads of the SDK over HTTP from the SDK's server stand-in: a file it holds lands on disk, a missing one
 * is reported as a failure, and the proxy the session found is used.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BinderServer server;
    private final byte[] body = "page thumbnail bytes".getBytes();

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
        HttpURLConnection put = (HttpURLConnection) new URL(base() + "/board/b1/res").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(body);
        assertEquals(200, put.getResponseCode());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        ProxySettings.setProxyAddress(null, 0);
        HttpTransport.disableProxy();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Records what the transport reports and wakes the test when it is done. */
    static class Result implements HttpCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile int completeCode = 0;
        volatile int failureCode = 0;
        volatile long progress = 0;

        public void onSuccess(HttpTransport t, Object target, String cookie, int code, String mime, byte[] b) {
        }

        public void onFailure(HttpTransport t, Object target, String cookie, int code) {
            failureCode = code;
            done.countDown();
        }

        public void onProgress(HttpTransport t, Object target, String cookie, long current, long max) {
            progress = current;
        }

        public void onRedirect(HttpTransport t, Object target, String url, HttpResponse resp) {
        }

        public void onComplete(HttpTransport t, Object target, String url, int code) {
            completeCode = code;
            done.countDown();
        }
    }

    @Test
    public void downloadsTheResourceIntoTheFile() throws Exception {
        File file = new File(tmp.getRoot(), "res.bin");
        Result result = new Result();

        new HttpTransport().getToStream(base() + "/board/b1/res", file.getPath(), "c_user=u1; token=t1", result, "tag");

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals(200, result.completeCode);
        assertEquals(body.length, result.progress);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aMissingResourceIsReportedAsFailureWithItsCode() throws Exception {
        Result result = new Result();

        new HttpTransport().getToStream(base() + "/board/b1/missing", new File(tmp.getRoot(), "x").getPath(), null, result, null);

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals(404, result.failureCode);
        assertEquals(0, result.completeCode);
    }

    @Test
    public void downloadsStillCompleteAfterMissingResourcesFailed() throws Exception {
        // more failures than the client keeps connections to one server
        for (int i = 0; i < 3; i++) {
            Result missing = new Result();
            new HttpTransport().getToStream(base() + "/board/b1/missing", new File(tmp.getRoot(), "m" + i).getPath(), null, missing, null);
            assertTrue(missing.done.await(10, TimeUnit.SECONDS));
        }
        Result result = new Result();
        new HttpTransport().getToStream(base() + "/board/b1/res", new File(tmp.getRoot(), "res.bin").getPath(), "c_user=u1; token=t1", result, "tag");

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals(200, result.completeCode);
    }

    @Test
    public void requestsGoThroughTheProxyTheSessionFound() throws Exception {
        // A minimal HTTP proxy of the test's own (not the SDK's server): a proxied request names the whole address.
        final String[] seenTarget = new String[1];
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            seenTarget[0] = ex.getRequestURI().toString();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        proxy.start();
        try {
            ProxySettings.setProxyAddress("127.0.0.1", proxy.getAddress().getPort());
            HttpTransport.enableProxy();
            Result result = new Result();
            new HttpTransport().getToStream("http://files.app.example/res/r1", new File(tmp.getRoot(), "p").getPath(),
                    null, result, null);
            assertTrue(result.done.await(10, TimeUnit.SECONDS));
            assertEquals(200, result.completeCode);
            assertEquals("http://files.app.example/res/r1", seenTarget[0]);

            HttpTransport.disableProxy();
            Result direct = new Result();
            new HttpTransport().getToStream("http://127.0.0.1:" + proxy.getAddress().getPort() + "/direct",
                    new File(tmp.getRoot(), "d").getPath(), null, direct, null);
            assertTrue(direct.done.await(10, TimeUnit.SECONDS));
            assertEquals("/direct", seenTarget[0]);
        } finally {
            proxy.stop(0);
        }
    }
}
