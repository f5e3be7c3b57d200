package com.belrazo.binder.connection;

import com.unitt.framework.websocket.HandshakeHeader;
import com.unitt.framework.websocket.WebSocketConnectConfig;
import com.unitt.framework.websocket.WebSocketObserver;
import com.unitt.framework.websocket.simple.NetworkSocket;
import com.unitt.framework.websocket.simple.SimpleWebSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Web socket whose opening handshake carries exactly the headers the caller gave, used when those
 * headers bring their own Sec-WebSocket-Key.
 */
class HeaderWebSocket extends SimpleWebSocket
{
	final SocketConnection connection;

	HeaderWebSocket(SocketConnection connection, WebSocketObserver observer, NetworkSocket network,
			WebSocketConnectConfig config, WebSocketConnectConfig handshake, Map<String, String> headers)
	{
		super(observer, network, withHeaders(handshake, headers));
		this.connection = connection;
	}

	private static WebSocketConnectConfig withHeaders(WebSocketConnectConfig handshake, Map<String, String> headers)
	{
		List<HandshakeHeader> list = new ArrayList<HandshakeHeader>();
		for (Map.Entry<String, String> entry : headers.entrySet())
		{
			list.add(new HandshakeHeader(entry.getKey(), entry.getValue()));
		}
		handshake.setClientHeaders(list);
		return handshake;
	}
}
