/*
 * Holds the page, video state and time from SessionEventForwarder.onVideoStatusUpdated and replays
 * them in that order to the listener read at run time; a null listener means no call.
 */
package com.belrazo.binder.board;

class VideoStatusUpdatedRunnable implements Runnable
{
	final SessionEventForwarder owner;
	final PageAssets page;
	final BinderTypes.VideoState status;
	final long time;

	VideoStatusUpdatedRunnable(SessionEventForwarder parent, PageAssets page, BinderTypes.VideoState status, long time)
	{
		this.owner = parent;
		this.page = page;
		this.status = status;
		this.time = time;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onVideoStatusUpdated(page, status, time);
		}
	}
}
