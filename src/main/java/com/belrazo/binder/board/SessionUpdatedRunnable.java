/*
 * Calls onSessionUpdated on the forwarder's listener found at run time, if it is not null.
 */
package com.belrazo.binder.board;

class SessionUpdatedRunnable implements Runnable
{
	final SessionEventForwarder owner;

	SessionUpdatedRunnable(SessionEventForwarder parent)
	{
		owner = parent;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onSessionUpdated();
		}
	}
}
