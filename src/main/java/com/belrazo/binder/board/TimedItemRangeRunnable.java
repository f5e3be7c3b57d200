package com.belrazo.binder.board;

/**
 * Carries a resource and its start and end times so that onResourceProgress receives them unchanged when
 * the runnable runs.
 */
class TimedItemRangeRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final BoardResource item;
	final long startTime;
	final long endTime;

	TimedItemRangeRunnable(MainThreadSessionListener parent, BoardResource item, long startTime, long endTime)
	{
		this.owner = parent;
		this.item = item;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onResourceProgress(item, startTime, endTime);
		}
	}
}
