// Stand-in for com.unitt.framework.websocket (not served): where and how a socket connects.
package com.unitt.framework.websocket;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class WebSocketConnectConfig {
    private URI url;
    private boolean verifySecurityKey = true;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserName;
    private String proxyPassword;
    private List<HandshakeHeader> clientHeaders = new ArrayList<HandshakeHeader>();

    public URI getUrl() {
        return url;
    }

    public void setUrl(URI url) {
        this.url = url;
    }

    public boolean isVerifySecurityKey() {
        return verifySecurityKey;
    }

    public void setVerifySecurityKey(boolean verifySecurityKey) {
        this.verifySecurityKey = verifySecurityKey;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserName() {
        return proxyUserName;
    }

    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public List<HandshakeHeader> getClientHeaders() {
        return clientHeaders;
    }

    public void setClientHeaders(List<HandshakeHeader> clientHeaders) {
        this.clientHeaders = clientHeaders;
    }
}
