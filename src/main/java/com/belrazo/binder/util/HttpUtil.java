/*
 * Performs HTTPS GET requests, optionally through an HTTP proxy, and turns each reply into a
 * status code and a UTF-8 body. doGet opens the connection with openConnection, reads the status
 * with getStatusCode, then reads the body with readBody and readStream, and finally disconnects.
 * parseResponse then parses that body as JSON and keeps the result only for status 200. A proxy
 * with a password installs a process-wide default Authenticator, which stays in place for later
 * connections. clearCookies is separate and empties the WebView cookie store.
 */
package com.belrazo.binder.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtil {

    /**
     * Holds one reply; when the connection cannot be opened, statusCode stays 0 and body stays
     * null.
     */
    public static class HttpResult {
        public int statusCode;
        public String body;
    }

    public static class ProxyConfig {
        public String host;
        public int port;
        public String username;
        public String password;
    }

    /**
     * Parses the body before looking at the status, then returns the map only for status 200; for
     * example, a 201 or 404 reply yields null even if its body is valid JSON.
     */
    public static Map<String, Object> parseResponse(HttpResult result) {
        Map<String, Object> map = JsonUtil.parseJson(result.body);
        if (result.statusCode != HttpURLConnection.HTTP_OK) return null;
        return map;
    }

    /**
     * Never returns null; callers tell a failure apart by the fields, since a failed open leaves
     * statusCode at 0 and body at null.
     */
    public static HttpResult doGet(String url, ProxyConfig proxy) {
        HttpResult response = new HttpResult();
        HttpsURLConnection connection;

        Logger.logDebug("Httputil", "doGet URL=" + url);
        connection = openConnection(url, "GET", proxy);
        if (connection != null) {
            // The status is read before the body; if reading it throws, getStatusCode has already
            // disconnected, and readBody still runs on that connection.
            response.statusCode = getStatusCode(connection);
            response.body = readBody(connection);
            connection.disconnect();
        } else {
            Logger.logError("Httputil", "doGet, fail to create connection");
        }
        return response;
    }

    // ///////////////////////////
    // utilities
    // //////////////////////////

    private static String readBody(HttpURLConnection connection) {
        String body = null;
        InputStream stream;
        // getInputStream throws IOException for error replies, so the error stream is read
        // instead; that stream may be null, in which case readStream returns null.
        try {
            stream = connection.getInputStream();
        } catch (IOException e) {
            stream = connection.getErrorStream();
        }

        try {
            body = readStream(stream);
        } finally {
            // Closing happens in finally, so the stream is released even when readStream ends
            // early.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        return body;
    }

    private static String readStream(InputStream stream) {
        String body = null;
        if (stream != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Bytes are copied in chunks of up to the buffer length until read returns -1 at end
            // of stream.
            byte[] buffer = new byte[4048];
            int len;

            try {
                while ((len = stream.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
            } catch (IOException e) {
                // A read failure discards whatever was already buffered and yields null, not a
                // partial body.
                return body;
            }

            try {
                try {
                    body = new String(output.toByteArray(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the platform default charset if UTF-8 is rejected.
                    body = new String(output.toByteArray());
                }
            } finally {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }

        return body;
    }

    private static int getStatusCode(HttpURLConnection connection) {
        int statusCode = 578; // an arbitrary positive number
        try {
            // If the request fails, the connection is disconnected and the preset value is
            // returned in place of a real status.
            statusCode = connection.getResponseCode();
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            e.printStackTrace(); // NOPMD, this is a exceptional case
        }
        return statusCode;
    }

    private static HttpsURLConnection openConnection(String spec, String method, ProxyConfig proxy) {
        HttpsURLConnection connection;
        URL url = null;

        try {
            url = new URL(spec);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        // A malformed spec only prints a stack trace and leaves url null, so the method returns
        // null here.
        if (url == null) {
            return null;
        }

        try {
            if (proxy != null) {
                InetSocketAddress proxyAddress = new InetSocketAddress(proxy.host, proxy.port);
                Proxy wp = new Proxy(Proxy.Type.HTTP, proxyAddress);
                if (proxy.password != null) {
                    // Authenticator.setDefault replaces the JVM-wide authenticator, so these
                    // credentials answer later authentication challenges from any connection in
                    // the process.
                    Authenticator.setDefault(new ProxyAuthenticator(proxy));
                }
                // The cast requires spec to be an https URL.
                connection = (HttpsURLConnection) url.openConnection(wp);
            } else {
                connection = (HttpsURLConnection) url.openConnection();
            }
        } catch (IOException e) {
            e.printStackTrace(); // NOPMD, this is a exceptional case
            return null;
        }

        try {
            // An unsupported method name causes the connection to be disconnected and null to be
            // returned, so doGet logs a failure.
            connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            e.printStackTrace(); // NOPMD, this is a exceptional case
        }

        return connection;
    }

    public static void clearCookies(Context context) {
        // The sync manager is created with the context before CookieManager is used; then every
        // cookie in the WebView store is removed.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
