/*
 * Receives connection-state callbacks and forwards each change to the owning connection as a
 * numeric status: 0 on disconnect, 1 while connecting, 2 once connected. A stopwatch is marked
 * when connecting starts and read when the connection is up, so the logged connect time is taken
 * between those two callbacks. A connect error reports no status of its own and asks the
 * connection to reset its server address.
 */
package com.talletia.moa.service;

import android.util.Log;

import com.talletia.moa.async.ConnectionListener2;
import com.talletia.moa.util.Stopwatch;

class ConnectCallback implements ConnectionListener2 {
	private final MOAConnection connection;
	private Stopwatch stopwatch;

	ConnectCallback(MOAConnection connection) {
		this.connection = connection;
		this.stopwatch = new Stopwatch("ConnectCallback");
	}

	public void onConnectException(String sReason) {
		Log.i("MOAConnection", "login---callback---" + sReason);

		// The reset result is only logged; a false result leaves the connection status unchanged.
		if (this.connection.resetXmppSvrIpPort())
			Log.i("MOAConnection", "-login callback resetXmppSvrIpPort sucess-");
	}

	public void onConnected(String sReason) {
		Log.i("MOAConnection", "login---callback---" + sReason);

		this.stopwatch.logElapsed("login-log xmpp server connected---");
		this.connection.changeConnectStatus(2, sReason);
	}

	public void onConnecting(String sReason) {
		Log.i("MOAConnection", "login---callback---" + sReason);

		this.stopwatch.mark("login-log xmpp server connecting---");
		this.connection.changeConnectStatus(1, sReason);
	}

	public void onDisConnected(String sReason) {
		Log.i("MOAConnection", "login---callback---" + sReason);

		this.connection.changeConnectStatus(0, sReason);
	}
}
