/*
 * Apache SSLSocketFactory subclass that builds its sockets from its own TLS SSLContext rather than
 * the parent's. The context is initialised with null key managers, trust managers and random
 * source, which the JSSE contract treats as the installed defaults. Layered sockets are checked
 * against the inherited hostname verifier before being returned.
 */
package com.belrazo.binder.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * Created in the field initializer before the constructor body runs; getInstance can throw
     * NoSuchAlgorithmException, which the constructor declares.
     */
    SSLContext mSslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore key) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(key);
        mSslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        final SSLSocket sslSocket = (SSLSocket) mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The Apache verifier throws IOException when the host does not match the certificate, so
        // in that case the socket is not returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from the same context, with no hostname check at this
        // point.
        return mSslContext.getSocketFactory().createSocket();
    }
}
