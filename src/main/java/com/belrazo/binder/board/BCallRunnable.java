package com.belrazo.binder.board;

/**
 * Runnable that calls onCleared on the owner's listener, read at run time rather than at
 * construction.
 */
class BCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;

	BCallRunnable(MainThreadSessionListener parent)
	{
		owner = parent;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onCleared();
		}
	}
}
