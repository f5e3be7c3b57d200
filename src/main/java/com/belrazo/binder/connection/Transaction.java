/*
 * Tracks one request through ConnectionManager until it is answered or times out. submit passes it
 * to the manager's send, which queues it under its sequence id. Later, handlePacket finds it by
 * that id and completes it as ACKED, or a TransactionTimeoutTask completes it as TIMEOUT. complete
 * takes effect only once: under lock it stores the result and wakes waiters, then it cancels the
 * timer or removes the queue entry, and finally it calls the callback.
 */
package com.belrazo.binder.connection;

import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.OfflineRequest;

/**
 * @brief Transaction is a instance of command request.
 */
@SuppressWarnings("javadoc")
public class Transaction 
{

	private static final TagLogger log=TagLogger.forClass(Transaction.class);

	protected enum TransactionState
	{
		UNSPECIFIED,
		TIMEOUT,
		ACKED;
	}
	
	private TransactionOwner owner=null;
	private String id = null;
	private OfflineRequest request = null;
	private ClientResponse response = null;
	private BoardListener callback = null;
	private Object callbackArg = null;
    private TimerTask2 timeoutTask = null;
    /**
     * Guards completed, response and state. notifyAll wakes any thread waiting on it, and doSend
     * checks completion under it before sending.
     */
    protected Object lock = new Object();
    private long createdTime = System.currentTimeMillis();
    private boolean completed = false;
	
	private TransactionState state = TransactionState.UNSPECIFIED;
	
	public Transaction(TransactionOwner owner) 
	{
		this.owner = owner;    		
	}
	
	public Transaction(TransactionOwner owner, OfflineRequest request, BoardListener callback, Object arg)
	{
		this(owner);
		setRequest(request);
		setCallback(callback);
		setCallbackArg(arg);
	}

	public TransactionOwner getOwner()
	{
		return owner; 
	}
	
	public String getId() 
	{
		return this.id;
	}

	
	public void setCallback(BoardListener callback) 
	{
		this.callback=callback;
		
	}
	
	public void setCallbackArg(Object callbackArg) 
	{
		this.callbackArg=callbackArg;
	}

	public OfflineRequest getRequest()
	{
		return request;
	}

	public void setRequest(OfflineRequest request)
	{
		this.request = request;
		// The id is the request's sequence, the key that removeTransaction matches responses
		// against; a null request throws here.
		this.id = request.getSequence();
	}

	public void setResponse(ClientResponse response)
	{
		this.response = response;
	}
	

	public byte[] getRequestBytes() 
	{
		// A null result is ignored by SocketConnection.send.
		return this.getRequest() != null ? this.getRequest().toByteArray() : null;
	}
	
	public void submit() 
	{
        if (completed)
        {
            return;
        }
		// send's result is not checked here; when the manager is not connected, the transaction is
		// not queued or sent.
		getOwner().getConnectionManager().send(this);
	}
	
	public void complete(TransactionState result, ClientResponse response)
	{
        // A timeout without a response gets a built RESPONSE_ERROR_TIMEOUT response, so the
        // callback receives a non-null response for it.
        if (result == TransactionState.TIMEOUT && response == null)
        {
            ClientResponse.ClientResponseBuilder responseBuilder = ClientResponse.newBuilder();
            responseBuilder.setCode(ResponseCode.RESPONSE_ERROR_TIMEOUT);
            response = responseBuilder.build();
        }
		synchronized (lock)
		{
            // A second complete, as in a race between the response and the timeout, returns here,
            // so only the first result reaches the callback.
            if (completed)
            {
                return;
            }
		    completed = true;
		    setResponse(response);
		    setState(result);
		    lock.notifyAll();
		}
		
		// Cancel the transaction timer
		if (result == TransactionState.TIMEOUT)
        {
		    // 1. Response time-out, remove it from the transaction queue
            getOwner().getConnectionManager().removeTransaction(getId());
        }
        else
        {
            // 2. Response received, cancel the time out timer
            cancelTimeout();
        }

		log.debug("complete, sequence=" + getId() + ", result=" + this.state);
		// The callback runs outside the lock, on the completing thread; for timeouts that is the
		// reactor thread.
		if (callback != null)
		{
            callback.onResponse(response, request, callbackArg);
        }
	}

    public void startTimeout()
    {
        // One-shot timer whose length comes from the owner; submit does not start it, so it must
        // be called separately.
        timeoutTask = new TransactionTimeoutTask(this, "TransactionTimeout", owner.getTransactionTimeout(), 1);
		Reactor.getInstance().addTimer(timeoutTask);
    }

    public void cancelTimeout()
    {
        if (timeoutTask != null)
        {
            // Removing a timer that was never added, or has already fired, changes nothing.
            Reactor.getInstance().removeTimer(timeoutTask);
        }
    }

    public TransactionState getState(){
		return this.state;
	}
	
	public void setState(TransactionState state){
		this.state = state;
	}
	public boolean isCompleted() 
	{
		return completed;
	}
}
