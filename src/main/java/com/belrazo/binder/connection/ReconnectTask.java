/*
 * Timer task that opens a new connection at once through reconnect(reason, true), passing on the
 * reason it was scheduled with.
 */
package com.belrazo.binder.connection;

class ReconnectTask extends TimerTask2
{
	final ConnectionManager connection;
	final ConnectionManager.ConnectionState reason;
	
	ReconnectTask(ConnectionManager connection, String name, long interval, int repeatCount, ConnectionManager.ConnectionState reason)
	{
		super(name, interval, repeatCount);
		this.connection = connection;
		this.reason = reason;
	}
	
	@Override
	public void onFire()
	{
		connection.reconnect(reason, true);
	}
}
