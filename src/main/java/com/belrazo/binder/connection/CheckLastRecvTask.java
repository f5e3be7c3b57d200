/*
 * Repeating watchdog timer for a silent connection. It first copies the socket's last activity
 * time into the manager's lastRecvTime. Once more than 60 seconds have passed since anything
 * arrived, it stops the connection and schedules a READ_TIMEOUT reconnect.
 */
package com.belrazo.binder.connection;

class CheckLastRecvTask extends TimerTask2
{
	final ConnectionManager connection;

	CheckLastRecvTask(ConnectionManager connection, String name, long interval, int repeatCount)
	{
		super(name, interval, repeatCount);
		this.connection = connection;
	}
	
	@Override
	public void onFire()
	{
		long lastRecv = 0;
		
		if(connection.socket != null)
		{
		    lastRecv = connection.socket.getLastActivityTime();
            // The value only moves forward, so an older socket time never overrides a newer packet
            // time recorded by onPacket.
            if(lastRecv > connection.lastRecvTime)
                connection.lastRecvTime = lastRecv;
        }
            
	    lastRecv = System.currentTimeMillis()-connection.lastRecvTime;
		if(lastRecv > 60*1000)
		{
			ConnectionManager.log.error("CheckLastRecv, interval=" + lastRecv);
			
			// stop this connection
			connection.stopReconnect(ConnectionManager.ConnectionState.READ_TIMEOUT, false);
			connection.reconnect(ConnectionManager.ConnectionState.READ_TIMEOUT, false);
		}
	}
}
