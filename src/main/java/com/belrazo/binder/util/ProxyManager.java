package com.belrazo.binder.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

/**
 * The system's HTTP proxy for the SDK's server, found when the manager is created, and the proxy
 * credentials the user gave, kept in the app's preferences across starts.
 */
public class ProxyManager {
    static final String PREFS = "mx_http_proxy";
    static final String KEY_USER = "user_name";
    static final String KEY_PASSWORD = "password";

    private static ProxyManager instance;

    private final SharedPreferences prefs;
    private InetSocketAddress proxyAddress;
    private boolean httpEnabled;

    private ProxyManager(Context context, String url) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            List<Proxy> proxies = ProxySelector.getDefault().select(new URI(url));
            for (Proxy proxy : proxies) {
                if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
                    proxyAddress = (InetSocketAddress) proxy.address();
                    httpEnabled = true;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.logError("ProxyManager", "no proxy for " + url + ": " + e.getMessage());
        }
    }

    public static synchronized void createInstance(Context context, String url) {
        instance = new ProxyManager(context, url);
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    public static synchronized ProxyManager getInstance() {
        return instance;
    }

    public boolean isHttpEnabled() {
        return httpEnabled;
    }

    public InetSocketAddress getProxyAddress() {
        return proxyAddress;
    }

    public String getUserName() {
        return prefs.getString(KEY_USER, null);
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, null);
    }

    public void setCredentials(String userName, String password) {
        prefs.edit().putString(KEY_USER, userName).putString(KEY_PASSWORD, password).apply();
    }

    /** Forgets the stored credentials. */
    public void clear() {
        prefs.edit().clear().apply();
    }

    /** The proxy and credentials; host null and enabled false when there is no proxy. */
    public ShareCallback getProxySettings() {
        ShareCallback s = new ShareCallback();
        s.enabled = httpEnabled && proxyAddress != null;
        if (proxyAddress != null) {
            s.host = proxyAddress.getHostName();
            s.port = proxyAddress.getPort();
        }
        s.username = getUserName();
        s.password = getPassword();
        return s;
    }

    public ShareCallback getProxyInfo() {
        return getProxySettings();
    }
}
