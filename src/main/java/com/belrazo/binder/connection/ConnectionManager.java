package com.belrazo.binder.connection;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.ResponseCode;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Owns one live WebSocket at a time, reconnects on failure or read timeout, and matches server
 * responses to queued transactions by sequence id.
 */
public class ConnectionManager
{
	static final TagLogger log=TagLogger.forClass(ConnectionManager.class);
	
	/** the re-connect interval time(millis) */
	private long reconnectInterval;
	/** the time when the last connect task Occurs */
	private long lastConnectTime = System.currentTimeMillis();
	
	/** the re-connect timer task*/
    private TimerTask2 reconnectTask = null;

	/** WebSocket */
	SocketConnection socket = null;
    /**The current connection handler*/
    private ConnectionHandler currentHandler=null;
    /**This vector is used as transaction queue*/
    private Vector<Transaction> transactions = new Vector<Transaction>();
    /**The flag that indicates if the connection opens succeed*/
    private boolean connected = false;
	/** Server Url */
	private String     serverUrl = null;
	/** The request headers, is an map containing attributes of this http request */
	private Map<String, String> headers = null;
	/**All web sockets*/
    Vector<SocketConnection> websockets = new Vector<SocketConnection>();
    /**The session listener that will handle the connection message*/
    private Vector<SessionListener> sessionListeners = new Vector<SessionListener>();
	/** The callback */
	BoardListener callback = null;
    /**The last received packet time*/
    long lastRecvTime = System.currentTimeMillis();
	/**Timer that check for the last received*/
	private TimerTask2 checkTask = null;
    private BinderSession network = null;

	/**
	 * All connection work is driven from the shared Reactor thread, so state here is mostly
	 * touched from that thread.
	 */
	public ConnectionManager(BinderSession network)
	{
		this.network = network;
	}

	/**     
	 * Start socket.
 	 */
	public void connect(String serverUrl, Map<String, String> headers, BoardListener callback) {
    	  log.debug("startInit"); //$NON-NLS-1$
            try {
                this.serverUrl = serverUrl;
                this.headers = headers;
                this.callback = callback;

                setReconnectInterval(2000);

                lastRecvTime = System.currentTimeMillis();
                // Connecting runs on the reactor thread; from another thread it is queued, on the
                // reactor thread it runs inline so the reactor does not warn about self-posting.
                ReactorEvent event = new ConnectTask(this, "startInit");
                if (!Reactor.getInstance().isReactorThread())
                {
                    Reactor.getInstance().postEvent(event);
                }
                else
                {
                    event.run();
                }
            } catch(Exception e) {
            	 log.errorWithThrowable(e.getMessage(), e);
            }
	}

	/**
	 * Rebuilds the headers without any existing Cookie entry, matched case-insensitively, so only
	 * one session cookie is sent.
	 */
	public void connectWithSession(String userId, String token)
	{
		Map<String, String> map = new HashMap<String, String>();
		if(headers != null) {
			Set<Map.Entry<String,String>> set = headers.entrySet();
			for(Map.Entry<String,String> entry : set) {
				if(!entry.getKey().equalsIgnoreCase("Cookie")) {
					map.put(entry.getKey(), entry.getValue());
				}
			}
		}
		// Null ids become empty strings so the cookie never contains the text "null".
		userId = userId == null ? "" : userId;
		token = token == null ? "" : token;
		String cookie = "c_user=" + userId + "; token=" + token;
		map.put("Cookie", cookie);
		connect(serverUrl, map, callback);
	}

	/**
	 * Drops any old Cookie header and replaces the query string, so repeated calls do not stack
	 * access_token parameters.
	 */
	public void connectWithToken(final String token)
	{
		Map<String, String> map = new HashMap<String, String>();
		if(headers != null) {
			Set<Map.Entry<String,String>> set = headers.entrySet();
			for(Map.Entry<String,String> entry : set) {
				if(!entry.getKey().equalsIgnoreCase("Cookie")) {
					map.put(entry.getKey(), entry.getValue());
				}
			}
		}
		String url = serverUrl;
		// first remove existing parameters
		int start = serverUrl.indexOf("?");
		// A '?' at index 0 is not treated as a query start, so such a URL is kept whole.
		if(start > 0)
		{
			url = url.substring(0, start);
		}
		boolean subscriptionEnabled = network.isSubscriptionEnabled();
		url += "?access_token=" + token + "&" + (subscriptionEnabled ? "suboff" : "pnoff");
		connect(url, map, callback);
	}

	/**     
	 * Set the header.
 	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
	/**     
	 * Set the reconnect interval time(millis).
 	 */
	protected void setReconnectInterval(long interval){
		this.reconnectInterval = interval;
	}
    /**
	 * Auto reconnect the socket connection with the reason and whether
	 * should reconnect at once.
	 */
	public void reconnect(ConnectionState reason, boolean atOnce) {
		long now = System.currentTimeMillis();

		if (atOnce)
		{
			// check if the network is valid
            if(network.getConnectivityMonitor() != null && !network.getConnectivityMonitor().isConnected()) {
                tryConnectLater(reason, reconnectInterval);
            } else {
				log.info("beginReconnect, reason=" + reason + ", atOnce=" + atOnce + ", server=" + serverUrl);
				lastConnectTime = now;
				
				synchronized (websockets)
				{
					// The old socket is not closed here; it stays in websockets until cleanup or a
					// stop closes it.
					socket = new SocketConnection();
					// A fresh handler makes callbacks from earlier sockets fail the handler ==
					// currentHandler checks and be ignored.
					currentHandler = new ConnectionHandler(this);
					websockets.add(socket);
					log.info("beginReconnect, websocket=" + socket + ", total=" + websockets.size());
					socket.open(serverUrl, currentHandler, headers);
				}
			}
		}
		else
		{
			// check reconnect interval
			long diffTime = now - lastConnectTime;
			// Example with a 2000 ms interval: 500 ms after the last connect, the retry waits 1500
			// ms. A negative difference from a clock change falls back to the full interval.
			if(diffTime > 0 && diffTime < reconnectInterval) {
				tryConnectLater(reason, reconnectInterval - diffTime);
			}else{
				tryConnectLater(reason, reconnectInterval);
			}
		}
	}
     /**
	 * Clean up all the connections
	 */
	public void cleanup() {
		if (reconnectTask != null) {
			Reactor.getInstance().removeTimer(reconnectTask);
            reconnectTask = null;
		}
		if (checkTask != null) {
			Reactor.getInstance().removeTimer(checkTask);
			checkTask = null;
		}
		
		this.connected = false;
        dispatchNetworkState(false);
		
        synchronized (sessionListeners) {
            sessionListeners.clear();
        }
		synchronized (websockets)
		{
		//Clear the handler to ignore all the message received from all connections.
			currentHandler = new ConnectionHandler(this);
			if (websockets.size() == 0)
			{
				log.info("cleanup, no connection");
			}
			ListIterator<SocketConnection> it = websockets.listIterator();
			while (it.hasNext())
			{
				SocketConnection s = it.next();
				// Removing before close keeps the logged total equal to the sockets still open.
				it.remove();
				log.info("cleanup, websocket=" + s + ", total=" + websockets.size());
				s.close(ConnectionState.CLOSE);
			}
		}
	}
	
	/**
	 * Cancels the timers; with immediate the current socket closes now, otherwise it closes 60 s
	 * later and only if the session was connected.
	 */
	public void stopReconnect(ConnectionState reason, boolean immediate) {
		log.info("stopReconnect, reason=" + reason);
		//Stop the re-connect timer task
		if (reconnectTask != null) {
			Reactor.getInstance().removeTimer(reconnectTask);
		}
		//Stop the check-task that control time out
		if (checkTask != null) {
			Reactor.getInstance().removeTimer(checkTask);
		}

		if (immediate)
		{
			//close the connection
			connected = false;
			dispatchNetworkState(false);
			synchronized (websockets)
			{
				if (socket != null)
				{
					websockets.remove(socket);
					log.info("stopReconnect, websocket=" + socket + ", total=" + websockets.size());
					// A null handler makes every later callback from the closed socket fail the
					// currentHandler checks.
					currentHandler = null;
					socket.close(reason);
				}
			}
		}
		else
		{
			if (connected)
			{
				connected = false;
				dispatchNetworkState(false);
				if (socket != null)
				{
					currentHandler = null;
					// The delayed task takes the socket in its constructor, so a later reconnect
					// that replaces socket does not change what it closes.
					DelayedDisconnectTask timer = new DelayedDisconnectTask(this, "DelayedDisconnect", 60000, 1, reason);
             	    Reactor.getInstance().addTimer(timer);
				}
			}
		}
	}

	public void dispatchNetworkState(boolean isConnected)
	{
		synchronized (sessionListeners) {
			for(SessionListener listener : sessionListeners) {
				if(isConnected) {
					listener.onConnected();
				}else {
					listener.onDisconnected();
				}
			}
		}
	}
	/**
     * Add the session listener
     * @param listener the listener to handle session messages
     */
    public void addSessionListener(SessionListener listener){
		synchronized (sessionListeners) {
			if(!sessionListeners.contains(listener)) {
				sessionListeners.add(listener);
			}
		}
	}
	/**
     * Remove the session listener
     * @param listener the listener to handle session messages
     */
    public void removeSessionListener(SessionListener listener){
        synchronized (sessionListeners) {
            sessionListeners.remove(listener);
        }
	}
    
	/**
	 * The callback when the connection is established
	 */
	public void onConnect(ConnectionState reason, ConnectionHandler handler) {
        if (handler != currentHandler)
        {
            return;
        }
		log.debug("onConnect, reason=" + reason);

		if (reason == ConnectionState.OPEN) {
            lastRecvTime = System.currentTimeMillis();
			
			//Add transaction that check time out
			if (checkTask != null)
			{
                Reactor.getInstance().removeTimer(checkTask);
			}
			// Repeat count 0 means the check fires every 60 s until it is removed.
			checkTask = new CheckLastRecvTask(this, "CheckLastRecv", 60000, 0);
            Reactor.getInstance().addTimer(checkTask);
		}else {
			log.error("The connection is failed with the reason = " + reason);
			stopReconnect(reason, true);
			tryConnectLater(reason, reconnectInterval);
		}
	}
	
	public void onDisconnect(ConnectionState reason, ConnectionHandler handler) {
		if (handler != currentHandler)
		{
			log.info("ignore the error from previous connection");
			return;
		}
		
		log.debug("onDisconnect, reason=" + reason);
		//Stop reconnect with immediate, closing the current connection.
		stopReconnect(reason, true);
		//schedule a reconnect
		reconnect(reason, false);
	}

	public void onProxyAuthFailed(ConnectionState reason, ConnectionHandler handler) {
		if (handler != currentHandler)
		{
			log.info("ignore the error from previous connection");
			return;
		}

		log.debug("onProxyAuthorizationFailed, reason=" + reason);
		synchronized (sessionListeners) {
			for(SessionListener listener : sessionListeners) {
				listener.onProxyAuthorizationFailed();
			}
		}
		//Stop reconnect with immediate, closing the current connection.
		stopReconnect(reason,true);
		//schedule a reconnect
		reconnect(reason, false);
	}

    private void markConnected() {
        connected = true;

		dispatchNetworkState(true);
    }

    private void tryConnectLater(ConnectionState reason, long delay) {
    	log.info("tryConnectLater, reason=" + reason + ", delay=" + delay);

		if (reconnectTask != null) {
    		Reactor.getInstance().removeTimer(reconnectTask);
		}

		reconnectTask = new ReconnectTask(this, "Reconnect", delay, 1, reason);
        Reactor.getInstance().addTimer(reconnectTask);
    }

    public void updateLastRecv(ConnectionHandler handler)
    {
        if (handler != currentHandler)
        {
            return;
        }
        lastRecvTime = System.currentTimeMillis();
    }

	/**
	 * Responses from old handlers are still matched to transactions, but only the current handler
	 * refreshes the receive time.
	 */
	public void onPacket(ClientResponse packet, ConnectionHandler handler) {
        handlePacket(packet, handler);
        if (handler == currentHandler)
        {
            lastRecvTime = System.currentTimeMillis();
        }
    }

    public void handlePacket(ClientResponse packet, ConnectionHandler handler)
    {
        // The connected state is reached on the server's CONNECT response, not on socket open, so
        // send() is refused until then.
        if (packet.getType() == RequestType.CLIENT_REQUEST_CONNECT)
        {
            //Set session as connected.
            if (handler == currentHandler && !connected)
            {
                log.debug("The connection is established, sequence=" + packet.getSequence());
                markConnected();
            }
        }
        //Cancel time-out, and get the response packet from the queue
        if (packet.getCode() != ResponseCode.RESPONSE_SUBSCRIPTION_DATA) {
            Transaction transaction = removeTransaction(packet.getSequence());
            if (transaction == null) {
                log.warn("receiveResponse, not found, sequence=" + packet.getSequence());
                if (callback != null &&
                        (packet.getType() == RequestType.CLIENT_REQUEST_CONNECT ||
                                packet.getType() == RequestType.USER_REQUEST_LOGIN ||
                                packet.getType() == RequestType.USER_REQUEST_REGISTER ||
                                packet.getType() == RequestType.USER_REQUEST_LOGOUT))
                {
                    // For login/register/logout/connect request, callback even the transaction is time out.
                    callback.onResponse(packet, null, null);
                }
            } else
                log.debug("receive ack, sequence=" + packet.getSequence());

            if (transaction != null) {
                //If the transaction is completed by another thread, log it as an error.
                if (transaction.isCompleted()) {
                    log.error("receiveResponse, transaction is already completed with result=" + transaction.getState() + ", sequence="
                            + transaction.getId());
                }
                // Complete the transaction
                transaction.complete(Transaction.TransactionState.ACKED, packet);
            }
        } else if (network != null && network.getNotificationManager() != null) {
            // Pushed board, user and session changes go to the subscriber.
            network.getNotificationManager().handleResponse(packet);
        }
    }

    /**
     * Linear search by id under the queue lock; a null id never matches.
     */
    protected Transaction removeTransaction(String id)
    {
        Transaction t = null;
        synchronized (transactions)
        {
            // Find the index of response
            Enumeration<Transaction> en = transactions.elements();
            while (en.hasMoreElements()) {
                Transaction ti = en.nextElement();
                if (id != null && id.equals(ti.getId())) {
                    t = ti;
                    break;
                }
            }

            // Remove the response
            if (t != null) {
                transactions.remove(t);
            }
        }
        return t;
    }
	/**     
	 * Asynchronous send the packet 
	 * @param transaction the transaction to send; its callback will handle the response or timeout message.
	 * @return -1 if not connected
 	 */
	public int send(Transaction transaction) {
		int ret = -1;
		if (!connected) {
			log.error("not connected");
		}else
		{
            addTransaction(transaction);
            ret = doSend(transaction);
        }
		return ret;
	}
	
	protected int doSend(Transaction transaction) {
		log.info("send request, type=" + transaction.getRequest().getType() +  ", seq=" + transaction.getRequest().getSequence());
		try
		{
			log.debug("ClientRequest: " + transaction.getRequest());
		}
		catch (Throwable t)
		{
			log.errorWithThrowable("[Caught by code]" + t.getMessage(), t);
		}
    	
    	    // Checks for completion under the transaction lock, so a request that already timed
    	    // out is not sent; the send itself happens outside the lock.
    	    synchronized(transaction.lock) {
                if (transaction.isCompleted())
                {
                    //If the transaction is completed by another thread, do not send the request.
                    log.debug("Will not send a completed transaction, sequence=" + transaction.getId() + ", result=" + transaction.getState());
                    return 0;
                }
    	}
    	
    	// Returns 0 from the socket send even when the request has no bytes.
    	int ret=socket.send(transaction.getRequestBytes());
    	return ret;
 	}

    private void addTransaction(Transaction transaction) {
        synchronized(transactions)
        {
            if(!transactions.contains(transaction))
                transactions.add(transaction);
        }
    }

    public boolean isConnected() {
		return connected;
	}

	protected enum ConnectionState
	{
		OPEN,
		ERROR,
		CLOSE,
		READ_TIMEOUT;
	}
}
