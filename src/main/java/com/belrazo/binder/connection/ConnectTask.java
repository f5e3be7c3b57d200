/*
 * Reactor event that starts a fresh connection: it cancels the pending reconnect and read-check
 * timers without closing any socket, then opens a new socket at once.
 */
package com.belrazo.binder.connection;

class ConnectTask extends NamedReactorEvent
{
	final ConnectionManager connection;
	
	ConnectTask(ConnectionManager connection, String name)
	{
		super(name);
		this.connection = connection;
	}
	
	@Override
	public void run()
	{
	    // stop any pending reconnect
		connection.stopReconnect(ConnectionManager.ConnectionState.OPEN, false);

		// start reconnect socket
        connection.reconnect(ConnectionManager.ConnectionState.OPEN, true);
	}
}
