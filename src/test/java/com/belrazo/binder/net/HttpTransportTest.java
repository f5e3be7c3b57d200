package com.belrazo.binder.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.connection.ProxySettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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
 * Resource downloads of the SDK over HTTP: the file lands on disk with the session cookie sent,
 * failures are reported, and the proxy the session found is used.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final byte[] body = "page thumbnail bytes".getBytes();
    private volatile String seenCookie;
    private volatile String seenTarget;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                seenCookie = ex.getRequestHeaders().getFirst("cookie");
                seenTarget = ex.getRequestURI().toString();
                int code = ex.getRequestURI().getPath().startsWith("/missing") ? 404 : 200;
                byte[] out = code == 200 ? body : new byte[0];
                ex.sendResponseHeaders(code, code == 200 ? out.length : -1);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        ProxySettings.setProxyAddress(null, 0);
        HttpTransport.disableProxy();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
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
    public void downloadsTheResourceIntoTheFileWithTheSessionCookie() throws Exception {
        File file = new File(tmp.getRoot(), "res.bin");
        Result result = new Result();

        new HttpTransport().getToStream(base() + "/board/b1/res", file.getPath(), "c_user=u1; token=t1", result, "tag");

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals(200, result.completeCode);
        assertEquals(body.length, result.progress);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals("c_user=u1; token=t1", seenCookie);
    }

    @Test
    public void aMissingResourceIsReportedAsFailureWithItsCode() throws Exception {
        Result result = new Result();

        new HttpTransport().getToStream(base() + "/missing", new File(tmp.getRoot(), "x").getPath(), null, result, null);

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals(404, result.failureCode);
        assertEquals(0, result.completeCode);
    }

    @Test
    public void requestsGoThroughTheProxyTheSessionFound() throws Exception {
        // The local server plays the proxy: a proxied request names the whole address.
        ProxySettings.setProxyAddress("127.0.0.1", server.getAddress().getPort());
        HttpTransport.enableProxy();
        Result result = new Result();

        new HttpTransport().getToStream("http://files.app.example/res/r1", new File(tmp.getRoot(), "p").getPath(), null,
                result, null);

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals(200, result.completeCode);
        assertEquals("http://files.app.example/res/r1", seenTarget);

        HttpTransport.disableProxy();
        Result direct = new Result();
        new HttpTransport().getToStream(base() + "/direct", new File(tmp.getRoot(), "d").getPath(), null, direct, null);
        assertTrue(direct.done.await(10, TimeUnit.SECONDS));
        assertFalse(seenTarget.startsWith("http://"));
    }
}
