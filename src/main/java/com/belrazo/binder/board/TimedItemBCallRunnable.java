package com.belrazo.binder.board;

/**
 * Holds one BoardResource and passes it to onResourceRemoved when run, if a listener is set.
 */
class TimedItemBCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final BoardResource item;

	TimedItemBCallRunnable(MainThreadSessionListener parent, BoardResource item)
	{
		this.owner = parent;
		this.item = item;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onResourceRemoved(item);
		}
	}
}
