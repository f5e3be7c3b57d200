/*
 * Hands the stored share id to onLiveShareJoined of the forwarder's listener as it is when run,
 * skipping a null listener.
 */
package com.belrazo.binder.board;

class LiveShareJoinedRunnable implements Runnable
{
	final SessionEventForwarder owner;
	final String shareId;

	LiveShareJoinedRunnable(SessionEventForwarder parent, String shareId)
	{
		this.owner = parent;
		this.shareId = shareId;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onLiveShareJoined(shareId);
		}
	}
}
