/*
 * Supplies the ProxyConfig's username and password whenever the JVM's default authenticator is
 * asked for credentials.
 */
package com.belrazo.binder.util;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator {
    final HttpUtil.ProxyConfig config;

    ProxyAuthenticator(HttpUtil.ProxyConfig config) {
        this.config = config;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(config.username, config.password.toCharArray());
    }

}
