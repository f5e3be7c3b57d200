/*
 * Repeating timer that sends a WebSocket ping on the one socket it was created for.
 */
package com.belrazo.binder.connection;

class PingTask extends TimerTask2
{
	final SocketConnection socket;

	PingTask(SocketConnection socket, String name, long interval, int repeat)
	{
		super(name, interval, repeat);
		this.socket = socket;
	}
	
	@Override
	public void onFire()
	{
		socket.ping();
	}
}
