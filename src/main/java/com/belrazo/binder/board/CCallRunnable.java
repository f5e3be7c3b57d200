package com.belrazo.binder.board;

/**
 * Runnable that calls onRefreshed on the owner's listener, read at run time.
 */
class CCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;

	CCallRunnable(MainThreadSessionListener parent)
	{
		owner = parent;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onRefreshed();
		}
	}
}
