/*
 * Holds a code and message and delivers them to onInfo of the MainThreadSessionListener's listener
 * when run; if that listener is null then, nothing happens.
 */
package com.belrazo.binder.board;

class IntStringGRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final int code;
	final String message;

	IntStringGRunnable(MainThreadSessionListener parent, int code, String message)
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
			owner.listener.onInfo(code, message);
		}
	}
}
