/*
 * Callbacks for connection state changes, each naming the connection by a string key.
 */
package com.talletia.moa.async;

public interface ConnectionListener2 {

	void onConnected(String key);

	void onDisConnected(String key);

	void onConnectException(String key);

	void onConnecting(String key);
}
