package com.belrazo.binder.board;

/**
 * Carries a start time, an end time and a payload so that onRangeAdded receives them unchanged
 * when run.
 */
class TimedRangePayloadRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final long startTime;
	final long endTime;
	final Object payload;

	TimedRangePayloadRunnable(MainThreadSessionListener parent, long startTime, long endTime, Object payload)
	{
		this.owner = parent;
		this.startTime = startTime;
		this.endTime = endTime;
		this.payload = payload;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onRangeAdded(startTime, endTime, payload);
		}
	}
}
