/*
 * Reports leaving the live share to the forwarder's listener at run time, if one is set.
 */
package com.belrazo.binder.board;

class LiveShareLeftRunnable implements Runnable
{
	final SessionEventForwarder owner;

	LiveShareLeftRunnable(SessionEventForwarder parent)
	{
		owner = parent;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onLiveShareLeft();
		}
	}
}
