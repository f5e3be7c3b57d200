package com.belrazo.binder.board;

/**
 * Holds one BoardUserProfile and passes it to onMemberAdded when run, if a listener is set.
 */
class PageRefCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final BoardUserProfile item;

	PageRefCallRunnable(MainThreadSessionListener parent, BoardUserProfile item)
	{
		this.owner = parent;
		this.item = item;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onMemberAdded(item);
		}
	}
}
