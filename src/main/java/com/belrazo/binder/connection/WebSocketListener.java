package com.belrazo.binder.connection;

/**
 * Told by the session's web socket (AudioEvent) when it connects, disconnects or is refused by the
 * proxy.
 */
public interface WebSocketListener
{
	void onWebSocketConnected();

	void onWebSocketDisconnected();

	void onProxyAuthFailed();
}
