// Stand-in for com.unitt.framework.websocket (not served): the network side of a socket. It opens
// the TCP connection for Java-WebSocket: straight to the server, or through an HTTP proxy with a
// CONNECT tunnel (Basic credentials when the config gives a user name), then TLS for wss.
package com.unitt.framework.websocket.simple;

import com.unitt.framework.websocket.WebSocketConnectConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class NetworkSocket {

    /** Thrown when the proxy answers 407 to the tunnel request. */
    public static class ProxyAuthFailedException extends IOException {
        public ProxyAuthFailedException(String message) {
            super(message);
        }
    }

    /** A factory for Java-WebSocket when a proxy is set, else null (the client connects itself). */
    SocketFactory factoryFor(final WebSocketConnectConfig config) {
        if (config.getProxyHost() == null || config.getProxyHost().length() == 0 || config.getProxyPort() <= 0) {
            return null;
        }
        return new SocketFactory() {
            @Override
            public Socket createSocket() throws IOException {
                return openTunnel(config);
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException {
                return openTunnel(config);
            }

            @Override
            public Socket createSocket(String host, int port, java.net.InetAddress localHost, int localPort) throws IOException {
                return openTunnel(config);
            }

            @Override
            public Socket createSocket(java.net.InetAddress host, int port) throws IOException {
                return openTunnel(config);
            }

            @Override
            public Socket createSocket(java.net.InetAddress address, int port, java.net.InetAddress localAddress, int localPort) throws IOException {
                return openTunnel(config);
            }
        };
    }

    static int portOf(URI uri) {
        if (uri.getPort() > 0) {
            return uri.getPort();
        }
        return "wss".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    Socket openTunnel(WebSocketConnectConfig config) throws IOException {
        URI uri = config.getUrl();
        String target = uri.getHost() + ":" + portOf(uri);
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(config.getProxyHost(), config.getProxyPort()));
        StringBuilder request = new StringBuilder("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n");
        if (config.getProxyUserName() != null && config.getProxyUserName().length() > 0) {
            String pair = config.getProxyUserName() + ":" + (config.getProxyPassword() == null ? "" : config.getProxyPassword());
            request.append("Proxy-Authorization: Basic ")
                    .append(android.util.Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP)).append("\r\n");
        }
        request.append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();

        // Read the proxy's answer up to the blank line, one byte at a time so that nothing of the
        // tunnelled stream is consumed.
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            byte[] b = head.toByteArray();
            int n = b.length;
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
                break;
            }
        }
        String status = head.toString("ISO-8859-1");
        String[] parts = status.split(" ", 3);
        int code = parts.length > 1 ? parseCode(parts[1]) : -1;
        if (code == 407) {
            socket.close();
            throw new ProxyAuthFailedException("proxy authorization required");
        }
        if (code != 200) {
            socket.close();
            throw new IOException("proxy refused the tunnel: " + status.split("\r\n")[0]);
        }
        if ("wss".equalsIgnoreCase(uri.getScheme())) {
            return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, uri.getHost(), portOf(uri), true);
        }
        return socket;
    }

    private static int parseCode(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
