package com.belrazo.binder.board;

/**
 * Holds one BoardResource and passes it to onResourceAdded when run, if a listener is set.
 */
class TimedItemCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final BoardResource item;

	TimedItemCallRunnable(MainThreadSessionListener parent, BoardResource item)
	{
		this.owner = parent;
		this.item = item;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onResourceAdded(item);
		}
	}
}
