package com.belrazo.binder.connection;

/**
 * What a Transaction needs from the side that sends it.
 */
public interface TransactionOwner
{
	ConnectionManager getConnectionManager();

	/** Milliseconds a transaction waits for its response. */
	long getTransactionTimeout();
}
