/*
 * Owns one HTTP client and one cached thread pool, both static and shared by every instance. The
 * public get and post methods only queue task objects (DownloadTask, HeaderGetTask,
 * StreamPostTask, MultipartPostTask) on the pool. Each task builds its request and calls
 * executeGet, executeGetToStream or executePost, which run synchronously on the worker thread and
 * report through HttpCallback. createClient lazily builds the client and restores the pool after
 * shutdown. enableProxy and disableProxy change the shared client, so they affect every later
 * request.
 */
package com.belrazo.binder.net;

import com.belrazo.binder.connection.ProxySettings;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.OfflineRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpTransport {

    /**
     * Package-visible so the task and entity classes log under the same tag.
     */
    static final TagLogger logger = TagLogger.forClass(HttpTransport.class);

    /**
     * A cached pool starts a thread per concurrent task and reuses idle ones, so queued requests
     * run in parallel rather than in order.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Built lazily by createClient and replaced only when null, so proxy changes and requests from
     * all instances act on the same object.
     */
    private static DefaultHttpClient client = null;

    /**
     * Constructing an instance only makes sure the shared client and executor exist; repeated
     * constructions reuse them.
     */
    public HttpTransport() {
        createClient();
    }

    /**
     * ExecutorService.shutdown lets already queued tasks finish but refuses new ones. Nulling the
     * field makes the next createClient start a fresh pool.
     */
    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * A freshly built client has no proxy, so building one is enough. Otherwise the default-proxy
     * parameter set by enableProxy is removed and every stored credential is cleared.
     */
    public static synchronized void disableProxy() {
        logger.debug("PROXY: disable httpconnection proxy");
        if (client == null)
            client = createClient();
        else {
            client.getParams().removeParameter("http.route.default-proxy");
            client.getCredentialsProvider().clear();
        }
    }

    /**
     * Synchronized so concurrent callers cannot build two clients or two pools. It returns the
     * existing client unchanged once one exists.
     */
    public static synchronized DefaultHttpClient createClient() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }

        if (client == null) {
            try {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                // Hostname checks use the library's browser-compatible rules for certificate
                // names.
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                BasicHttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                HttpProtocolParams.setUserAgent(params, System.getProperty("http.agent"));

                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutConnection = 60 * 1000;
                HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 60 * 1000;
                HttpConnectionParams.setSoTimeout(params, timeoutSocket);

                // Maps plain http to port 80 and https, with the socket factory configured above,
                // to port 443.
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", sf, 443));

                // A thread-safe connection manager lets the pool's worker threads share the one
                // client at the same time.
                ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

                client = new DefaultHttpClient(ccm, params);

            } catch (Exception e) {
                logger.errorWithThrowable(e.toString(), e);
                // On any setup error it falls back to a library-default client, which has none of
                // the timeouts, charset or scheme settings above.
                client = new DefaultHttpClient();
            }
        }

        return client;
    }

    /**
     * Blocks the calling worker thread until the whole response body is read. The status code is
     * not checked, so any response with an entity goes to onSuccess and the callback must inspect
     * httpStatusCode. A 302 is first reported through onRedirect with a null url and then still
     * goes through the entity branch. It returns 0 only when a body was delivered.
     */
    int executePost(HttpPost httppost, HttpCallback listener, Object target) {
        try {
            HttpResponse response = client.execute(httppost);
            int respCode = response.getStatusLine().getStatusCode();
            if (respCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                if (listener != null) {
                    listener.onRedirect(this, target, null, response);
                }
            }
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                logger.error("response entity is null");
                if (listener != null)
                    listener.onFailure(this, target, null, respCode);
                return -1;
            } else {
                Header hdr = response.getFirstHeader("Content-Type");
                // The value is cut at the first semicolon, so "text/html; charset=UTF-8" becomes
                // "text/html".
                String mimeType = hdr != null ? hdr.getValue().split(";")[0].trim() : null;
                // The whole body is buffered in memory, so this path suits small responses only.
                byte[] body = EntityUtils.toByteArray(entity);
                logger.debug("http post completed");
                if (listener != null)
                    listener.onSuccess(this, target, null, respCode, mimeType, body);
                return 0;
            }
        } catch (IOException e) {
            logger.errorWithThrowable(e.getMessage(), e);
            // An I/O failure is reported with status -1, which no real HTTP status uses, so
            // callbacks can tell it apart from a server answer.
            if (listener != null)
                listener.onFailure(this, target, null, -1);
        }

        return -1;
    }

    /**
     * Reads the body for every status before branching, so each path below can hand it on. It
     * returns 0 only for a 2xx response with a body.
     */
    int executeGet(HttpGet httpget, HttpCallback listener, Object target) {
        try {
            HttpResponse response = client.execute(httpget);

            int respCode = response.getStatusLine().getStatusCode();

            HttpEntity entity = response.getEntity();
            byte[] body = null;

            if (entity != null) {
                body = EntityUtils.toByteArray(entity);
            }

            Header hdr = response.getFirstHeader("Content-Type");
            String mimeType = hdr != null ? hdr.getValue().split(";")[0].trim() : null;

            // Covers 200 through 299. A 2xx without an entity counts as a failure, because callers
            // of this path expect content.
            if (respCode >= HttpStatus.SC_OK && respCode <= 299) {
                if (body == null) {
                    logger.error("response entity is null");
                    if (listener != null)
                        listener.onFailure(this, target, null, respCode);
                    return -1;
                } else {
                    if (listener != null)
                        listener.onSuccess(this, target, null, respCode, mimeType, body);
                    return 0;
                }
            } else {
                // For a 302 the Location header is passed as the url, or an empty string when it
                // is absent. Other non-2xx codes go to onSuccess with whatever body arrived, which
                // may be null.
                if (respCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                    String url = "";
                    hdr = response.getFirstHeader("Location");
                    if (hdr != null) {
                        url = hdr.getValue();
                    }
                    if (listener != null)
                        listener.onRedirect(this, target, url, response);
                } else {
                    if (listener != null)
                        listener.onSuccess(this, target, null, respCode, mimeType, body);
                }
            }
        } catch (IOException e) {
            logger.errorWithThrowable(e.getMessage(), e);
            if (listener != null)
                listener.onFailure(this, target, null, -1);
        }
        return -1;
    }

    /**
     * 
     * @param httpget
     *            http get request pointed to an online resource
     * @param out
     *            save the response to local file stream
     * @param listener
     *            the http call back to get notified the status of downloading
     * @param target
     *            the who registered the listener
     */
    int executeGetToStream(HttpGet httpget, OutputStream out, HttpCallback listener, Object target) {

        // Synchronous like executeGet, but it streams into out instead of buffering, and finishes
        // with onComplete rather than onSuccess.
        try {
            HttpResponse response = client.execute(httpget);

            int respCode = response.getStatusLine().getStatusCode();

            if (!(respCode >= HttpStatus.SC_OK && respCode <= 299)) {
                logger.error("response returns code " + respCode);
                // The body of a rejected response is consumed so its connection can return to the
                // shared manager.
                if (response.getEntity() != null)
                    response.getEntity().consumeContent();
                if (listener != null)
                    listener.onFailure(this, target, null, respCode);
                return -1;
            }

            HttpEntity entity = response.getEntity();

            if (entity == null) {
                logger.error("response entity is null");
                if (listener != null)
                    listener.onFailure(this, target, null, respCode);
                return -1;
            }

            // getContentLength is negative when the server sends no length, so the max passed to
            // onProgress can be -1.
            long max = entity.getContentLength();
            long current = 0;

            InputStream in = entity.getContent();
            int len = 0;
            // The buffer holds 256 * 1024 = 262144 bytes. A 600000-byte body whose reads fill the
            // buffer reports progress at 262144, 524288 and 600000.
            byte[] rbuffer = new byte[256 * 1024];
            do {
                len = in.read(rbuffer);
                if (len > 0) {
                    out.write(rbuffer, 0, len);
                    current += len;
                    logger.debug("http get on progress, " + current + " of " + max);
                    if (listener != null) {
                        listener.onProgress(this, target, null, current, max);
                    }
                }
            } while (len > 0);
            // Only flushed here; closing the stream is left to the caller, as DownloadTask does.
            out.flush();
            logger.debug("http get completed");
            if (listener != null)
                listener.onComplete(this, target, null, respCode);
            return 0;

        } catch (IOException e) {
            logger.errorWithThrowable(e.getMessage(), e);
            if (listener != null)
                listener.onFailure(this, target, null, -1);
        }
        return -1;
    }

    /**
     * A return of 0 means only that the task was queued; the outcome arrives later through the
     * listener on a worker thread. After shutdown the executor field is null, so execute throws,
     * the exception is caught and the method returns -1.
     */
    public int postStream(String url, String path, String cookie, HttpCallback listener, Object target) {
        try {
            executor.execute(new StreamPostTask(this, target, path, listener, url, cookie));
        } catch (Exception e) {
            logger.errorWithThrowable(e.getMessage(), e);
            return -1;
        }
        return 0;
    }

    /**
     * The map is handed to the task, which writes an entry for each file it attaches, so the
     * caller's map changes on a worker thread.
     */
    public int postMultipart(String url, OfflineRequest request, Map<String, String> map, String cookie, HttpCallback listener, Object target) {
        try {
            executor.execute(new MultipartPostTask(this, listener, target, request, map, url, cookie));
        } catch (Exception e) {
            logger.errorWithThrowable(e.getMessage(), e);
            return -1;
        }
        return 0;
    }

    /**
     * path is the local destination file; it is opened only when the task runs.
     */
    public int getToStream(String url, String path, String cookie, HttpCallback listener, Object target) {
        try {
            executor.execute(new DownloadTask(this, url, cookie, path, listener, target));
        } catch (Exception e) {
            logger.errorWithThrowable(e.getMessage(), e);
            return -1;
        }
        return 0;
    }

    /**
     * Same queuing contract as postStream; the headers are applied when the task runs.
     */
    public int getWithHeaders(String url, Map<String, String> headers, HttpCallback callback, Object target) {
        try {
            executor.execute(new HeaderGetTask(this, url, headers, callback, target));
        } catch (Exception e) {
            logger.errorWithThrowable(e.getMessage(), e);
            return -1;
        }
        return 0;
    }

    /**
     * Needs a non-blank host and a port of 1 or more; otherwise it logs and leaves the client as
     * it is. Credentials are set only when a user name is present, and they are scoped to that
     * proxy host and port.
     */
    public static void enableProxy() {
        if (client == null) {
            client = createClient();
        }
        if (!StringUtils2.isBlank(ProxySettings.proxyHost) && ProxySettings.proxyPort >= 1) {
            logger.debug("PROXY:enabled http connection proxy");
            // use credential to login proxy
            if (!StringUtils2.isBlank(ProxySettings.proxyUserName))
                client.getCredentialsProvider().setCredentials(new AuthScope(ProxySettings.proxyHost, ProxySettings.proxyPort),
                        new UsernamePasswordCredentials(ProxySettings.proxyUserName, ProxySettings.proxyPassword));
            HttpHost proxy = new HttpHost(ProxySettings.proxyHost, ProxySettings.proxyPort);

            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        } else {
            logger.error("incomplement parameters, host, port cannot be empty");
        }

    }

}
