/*
 * One-shot timer that completes its transaction as TIMEOUT with no response, which also drops it
 * from the manager's queue.
 */
package com.belrazo.binder.connection;

class TransactionTimeoutTask extends TimerTask2
{
	final Transaction transaction;

	TransactionTimeoutTask(Transaction transaction, String name, long interval, int repeat)
	{
		super(name, interval, repeat);
		this.transaction = transaction;
	}
	
	@Override
	public void onFire()
	{
		transaction.complete(Transaction.TransactionState.TIMEOUT, null);
	}
}
