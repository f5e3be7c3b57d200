/*
 * Keeps a code and message and replays them to onLoadFailed on the owner's listener as it is when
 * run, skipping a null listener.
 */
package com.belrazo.binder.board;

class IntStringLCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final int code;
	final String message;

	IntStringLCallRunnable(MainThreadSessionListener parent, int code, String message)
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
			owner.listener.onLoadFailed(code, message);
		}
	}
}
