/*
 * Keeps a code and message and hands them to onStatus of the owner's listener, read when run; no
 * call is made while it is null.
 */
package com.belrazo.binder.board;

class IntStringHRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final int code;
	final String message;

	IntStringHRunnable(MainThreadSessionListener parent, int code, String message)
	{
		this.owner = parent;
		this.code = code;
		this.message = message;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onStatus(code, message);
		}
	}
}
