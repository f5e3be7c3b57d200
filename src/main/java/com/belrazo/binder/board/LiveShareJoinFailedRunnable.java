/*
 * Keeps the join failure code and message and replays them to onLiveShareJoinFailed of the
 * forwarder's listener read at run time, skipping a null one.
 */
package com.belrazo.binder.board;

class LiveShareJoinFailedRunnable implements Runnable
{
	final SessionEventForwarder owner;
	final int code;
	final String message;

	LiveShareJoinFailedRunnable(SessionEventForwarder parent, int code, String message)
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
			owner.listener.onLiveShareJoinFailed(code, message);
		}
	}
}
