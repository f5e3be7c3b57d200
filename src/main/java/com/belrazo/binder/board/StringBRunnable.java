/*
 * Passes its stored string to onKey of the owner's listener, read when run; a null listener means
 * no call.
 */
package com.belrazo.binder.board;

class StringBRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final String message;

	StringBRunnable(MainThreadSessionListener parent, String message)
	{
		this.owner = parent;
		this.message = message;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onKey(message);
		}
	}
}
