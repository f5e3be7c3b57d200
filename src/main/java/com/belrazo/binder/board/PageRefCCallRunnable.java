package com.belrazo.binder.board;

/**
 * Holds one BoardUserProfile and passes it to onMemberChanged when run, if a listener is set.
 */
class PageRefCCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final BoardUserProfile item;

	PageRefCCallRunnable(MainThreadSessionListener parent, BoardUserProfile item)
	{
		this.owner = parent;
		this.item = item;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onMemberChanged(item);
		}
	}
}
