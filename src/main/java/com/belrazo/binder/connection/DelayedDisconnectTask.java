/*
 * One-shot timer that closes a socket some time after the manager gave it up, first removing it
 * from the manager's websockets list under that list's lock.
 */
package com.belrazo.binder.connection;

class DelayedDisconnectTask extends TimerTask2
{
	final ConnectionManager connection;
	final ConnectionManager.ConnectionState reason;
	SocketConnection socket;

	DelayedDisconnectTask(ConnectionManager connection, String name, long interval, int repeatCount, ConnectionManager.ConnectionState reason)
	{
		super(name, interval, repeatCount);
		this.connection = connection;
		this.reason = reason;
		// Captures the socket current at construction, so the later close still hits that old
		// socket even after a reconnect has replaced connection.socket.
		this.socket = this.connection.socket;
	}
	
	@Override
	public void onFire()
	{
		synchronized (connection.websockets)
		{
        	connection.websockets.remove(socket);
        }
        ConnectionManager.log.info("delayed stopReconnect, websocket=" + socket + ", total=" + connection.websockets.size());
        socket.close(reason);
	}
}
