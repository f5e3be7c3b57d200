/*
 * Signals invite success to the forwarder's listener read at run time; a null listener gets no
 * call.
 */
package com.belrazo.binder.board;

class InviteSuccessRunnable implements Runnable
{
	final SessionEventForwarder owner;

	InviteSuccessRunnable(SessionEventForwarder parent)
	{
		owner = parent;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onInviteToLiveShareSuccess();
		}
	}
}
