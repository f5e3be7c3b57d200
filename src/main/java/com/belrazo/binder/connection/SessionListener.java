package com.belrazo.binder.connection;

/**
 * Told by ConnectionManager when the session is connected (the server accepted CONNECT), lost, or
 * refused by the proxy.
 */
public interface SessionListener
{
	void onConnected();

	void onDisconnected();

	void onProxyAuthorizationFailed();
}
