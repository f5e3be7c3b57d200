/*
 * Stores the leave failure code and message and passes them to onLiveShareLeaveFailed on the
 * forwarder's listener at run time, unless it is null.
 */
package com.belrazo.binder.board;

class LiveShareLeaveFailedRunnable implements Runnable
{
	final SessionEventForwarder owner;
	final int code;
	final String message;

	LiveShareLeaveFailedRunnable(SessionEventForwarder parent, int code, String message)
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
			owner.listener.onLiveShareLeaveFailed(code, message);
		}
	}
}
