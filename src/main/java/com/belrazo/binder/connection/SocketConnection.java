/*
 * Wraps one unitt WebSocket for ConnectionManager. open builds a connect config from the URL, the
 * static ProxySettings and the handshake headers, picks either a factory-made socket or a
 * HeaderWebSocket, and opens it. Failures during open are not thrown; they are reported later
 * through a 3-second one-shot timer. send, ping and close all lock on the WebSocket object, so
 * calls from different threads do not overlap. lastActivityTime is only stored here;
 * CheckLastRecvTask reads it.
 */
package com.belrazo.binder.connection;

import com.belrazo.binder.util.TagLogger;
import com.unitt.framework.websocket.HandshakeHeader;
import com.unitt.framework.websocket.WebSocket;
import com.unitt.framework.websocket.WebSocketConnectConfig;
import com.unitt.framework.websocket.WebSocketObserver;
import com.unitt.framework.websocket.simple.NetworkSocket;
import com.unitt.framework.websocket.simple.SimpleSocketFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SocketConnection
{
	/**
	 * Stays 0 until set. CheckLastRecvTask treats 0 as older than any receive time and leaves
	 * lastRecvTime untouched.
	 */
	private long lastActivityTime = 0;
	
	static final TagLogger log=TagLogger.forClass(SocketConnection.class);

	ConnectionHandler handler = null;
	/**
	 * 15-second ping timer; repeat 0 means it repeats forever in TimerTask2. close takes it off
	 * the reactor.
	 */
	TimerTask2 pingTask = new PingTask(this, "Ping", 15*1000, 0);

	private WebSocket socket = null;
	private WebSocketObserver observer = new SocketObserver(this);

	public void detachHandler()
	{
		handler = null;
	}
	
	public void open(String serverUrl, ConnectionHandler handler, Map<String, String> headers)
	{
		this.handler = handler;
		
		try
		{
    		WebSocketConnectConfig config = new WebSocketConnectConfig();
    		boolean isUnitySocket = true;
    					
    		config.setVerifySecurityKey(true);
			config.setUrl(new URI(serverUrl));
			// If a proxy is enabled but its host is empty or its port is not positive, no socket
			// is created; a TimeoutTask fires once after 3 seconds and open returns.
			if (ProxySettings.proxyEnabled)
    		{
    			if(ProxySettings.proxyHost == null || ProxySettings.proxyHost.length() == 0 || ProxySettings.proxyPort <= 0)
    			{
    				log.error("PROXY:websocket proxy server is null or invalid proxy port");
    				TimeoutTask timer = new TimeoutTask(this, "onDisconnect", 3000, 1);
    		        Reactor.getInstance().addTimer(timer);
    		        return;
    			}
    			log.debug("PROXY: stablish websocket connection with proxy server " + ProxySettings.proxyHost + ":" + ProxySettings.proxyPort
        				+ " username:" + ProxySettings.proxyUserName);
    			config.setProxyHost(ProxySettings.proxyHost);
    			config.setProxyPort(ProxySettings.proxyPort);
    			// Credentials are set only for a non-empty user name; the password is passed as it
    			// is.
    			if(ProxySettings.proxyUserName != null && ProxySettings.proxyUserName.length() > 0) {
    				config.setProxyUserName(ProxySettings.proxyUserName);
    				config.setProxyPassword(ProxySettings.proxyPassword);
    			}
    		}
			if (headers != null && headers.size() > 0)
    		{
    			List<HandshakeHeader> clientHeaders = new ArrayList<HandshakeHeader>();
    			for(Map.Entry<String, String> entry : headers.entrySet())
    			{
    				clientHeaders.add(new HandshakeHeader(entry.getKey(), entry.getValue()));

    				// If the Sec-WebSocket-Key is supplied, the socket is built with the given headers instead of the factory.
    				if(entry.getKey().equals("Sec-WebSocket-Key"))
    					isUnitySocket = false;
    			}

    			config.setClientHeaders(clientHeaders);
    		}
			// Without a Sec-WebSocket-Key header the library factory builds the socket; otherwise
			// HeaderWebSocket gets the raw header map.
			if (isUnitySocket)
            {
            	socket = SimpleSocketFactory.create(config, observer);
            }
			else
            {
                socket = new HeaderWebSocket(this, observer, new NetworkSocket(), config, config, headers);
            }

			socket.open();
		}
		catch (Exception e)
		{
			// Any exception from URI parsing, socket creation or opening is logged and turned into
			// a ConnectFailedTask that fires once after 3 seconds, so the caller of open never
			// sees the exception.
			log.errorWithThrowable(e.getMessage(), e);
			ConnectFailedTask timer = new ConnectFailedTask(this, "onDisconnect", 3000, 1);
	        Reactor.getInstance().addTimer(timer);
		}
	}
	
	public void close(ConnectionManager.ConnectionState reason)
	{
		log.debug("disconnect, reason=" + reason);
		// Stops pinging before the socket closes, so the ping timer does not fire on a closed
		// socket.
		Reactor.getInstance().removeTimer(pingTask);
		
		// Locks the same object as send and ping, so a close never interleaves with a send or ping
		// in progress.
		synchronized (socket)
		{
			socket.close();
		}
	}
	
    public int send(byte[] bytes)
    {
    	// A null payload, which getRequestBytes returns when there is no request, is skipped
    	// without error.
    	if (bytes != null)
    	{
	    	synchronized (socket)
			{
				socket.sendMessage(bytes);
			}
    	}
        // Returns 0 in every case; doSend passes this value back as the result of
        // ConnectionManager.send.
        return 0;
    }

    /**
     * Called by PingTask on the reactor thread; it holds this object's monitor and then the
     * socket's.
     */
    final synchronized void ping()
    {
		synchronized (socket)
		{
			socket.ping("");
		}
    }

	public long getLastActivityTime()
	{
		return this.lastActivityTime;
	}
	
	public void setLastActivityTime(long time)
	{
		this.lastActivityTime=time;
	}
}
