package com.belrazo.binder.board;

/**
 * Holds one BoardUserProfile and passes it to onMemberRemoved when run, if a listener is set.
 */
class PageRefBCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final BoardUserProfile item;

	PageRefBCallRunnable(MainThreadSessionListener parent, BoardUserProfile item)
	{
		this.owner = parent;
		this.item = item;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onMemberRemoved(item);
		}
	}
}
