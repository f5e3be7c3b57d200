/*
 * Replays audio conference success to the forwarder's listener as set at run time, if it is not
 * null.
 */
package com.belrazo.binder.board;

class AudioConfSuccessRunnable implements Runnable
{
	final SessionEventForwarder owner;

	AudioConfSuccessRunnable(SessionEventForwarder parent)
	{
		owner = parent;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onUpdateAudioConfStatusSuccess();
		}
	}
}
