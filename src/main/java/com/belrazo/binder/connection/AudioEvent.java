package com.belrazo.binder.connection;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.Roster2;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.Session;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The session's web socket as the SDK uses it: it connects through a ConnectionManager, numbers and
 * sends requests as transactions that time out, and tells its listeners when the session is
 * connected or lost. Requests sent by type return 10001 once handed to the socket (the SDK's callers
 * read 10001 as "sent, the answer comes to the listener"); a built request dispatched from the
 * offline queue returns 10000. The answer (or a timeout response) reaches the listener.
 */
public class AudioEvent implements TransactionOwner, SessionListener
{
	private static final TagLogger log = TagLogger.forClass(AudioEvent.class);

	/** How long a request waits for its response. */
	static final long TRANSACTION_TIMEOUT = 30 * 1000;

	private final BinderSession session;
	private final ConnectionManager connectionManager;
	private final Vector<WebSocketListener> listeners = new Vector<WebSocketListener>();
	private String serverUrl = null;
	private Map<String, String> headers = null;
	private BoardListener callback = null;
	private long sequence = 0;

	public AudioEvent(BinderSession session)
	{
		this.session = session;
		this.connectionManager = new ConnectionManager(session);
		this.connectionManager.addSessionListener(this);
	}

	@Override
	public ConnectionManager getConnectionManager()
	{
		return connectionManager;
	}

	@Override
	public long getTransactionTimeout()
	{
		return TRANSACTION_TIMEOUT;
	}

	public void addListener(WebSocketListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removeListener(WebSocketListener listener)
	{
		listeners.remove(listener);
	}

	/** Opens the socket to serverUrl; responses no transaction waits for go to callback. */
	public void connect(String serverUrl, Map<String, String> headers, BoardListener callback)
	{
		this.serverUrl = serverUrl;
		this.headers = headers;
		this.callback = callback;
		connectionManager.connect(serverUrl, headers, callback);
	}

	/** Closes the current socket and opens a new one with the latest headers. */
	public void reconnect()
	{
		if (serverUrl == null)
		{
			return;
		}
		connectionManager.connect(serverUrl, headers, callback);
	}

	public void close()
	{
		connectionManager.cleanup();
	}

	public void setHeaders(Map<String, String> headers)
	{
		this.headers = headers;
		connectionManager.setHeaders(headers);
	}

	public void setNetworkReachable(boolean reachable)
	{
		if (reachable && !connectionManager.isConnected())
		{
			reconnect();
		}
	}

	public boolean isConnected()
	{
		return connectionManager.isConnected();
	}

	/** Reconnects with the access token; the server's CONNECT answer goes to the callback. */
	public int connectWithToken(String token)
	{
		connectionManager.connectWithToken(token);
		return 10001;
	}

	/** Reconnects as the given (possibly cleared) user, which ends the old user's socket session. */
	public void sendLogout(String userId, String token)
	{
		connectionManager.connectWithSession(userId, token);
	}

	private synchronized String nextSequence()
	{
		sequence++;
		return String.valueOf(sequence);
	}

	public int sendRequest(RequestType type, SerializableMessage message, Session sessionInfo, Roster2 folder,
			List<ResourceRequest> resources, BoardListener listener, Object context)
	{
		OfflineRequest.OfflineRequestBuilder builder = OfflineRequest.newBuilder();
		builder.setType(type);
		if (message != null)
		{
			builder.setObject(message);
		}
		if (sessionInfo != null)
		{
			builder.setSession(sessionInfo);
		}
		if (folder != null)
		{
			builder.setFolder(folder);
		}
		if (resources != null)
		{
			builder.setResources(resources);
		}
		dispatch(builder.build(), listener, context);
		return 10001;
	}

	public int send(RequestType type, SerializableMessage message, Session sessionInfo, Roster2 folder,
			List<ResourceRequest> resources, BoardListener listener, Object context)
	{
		return sendRequest(type, message, sessionInfo, folder, resources, listener, context);
	}

	public int dispatch(RequestType type, SerializableMessage message, Session sessionInfo, Roster2 folder,
			List<ResourceRequest> resources, BoardListener listener, Object context)
	{
		return sendRequest(type, message, sessionInfo, folder, resources, listener, context);
	}

	/** Sends a built request under a new sequence number. */
	public int dispatch(OfflineRequest request, BoardListener listener, Object context)
	{
		OfflineRequest.OfflineRequestBuilder builder = OfflineRequest.newBuilder();
		builder.mergeFrom(request);
		builder.setSequence(nextSequence());
		OfflineRequest numbered = builder.build();
		log.debug("dispatch, type=" + numbered.getType() + ", sequence=" + numbered.getSequence());
		Transaction transaction = new Transaction(this, numbered, listener, context);
		transaction.startTimeout();
		transaction.submit();
		return 10000;
	}

	@Override
	public void onConnected()
	{
		for (WebSocketListener l : new Vector<WebSocketListener>(listeners))
		{
			l.onWebSocketConnected();
		}
	}

	@Override
	public void onDisconnected()
	{
		for (WebSocketListener l : new Vector<WebSocketListener>(listeners))
		{
			l.onWebSocketDisconnected();
		}
	}

	@Override
	public void onProxyAuthorizationFailed()
	{
		for (WebSocketListener l : new Vector<WebSocketListener>(listeners))
		{
			l.onProxyAuthFailed();
		}
	}
}
