package com.belrazo.binder.util;

/**
 * The HTTP proxy in use: whether there is one, where it is, and the credentials for it.
 */
public class ShareCallback {
    public boolean enabled;
    public String host;
    public int port;
    public String username;
    public String password;
}
