package com.belrazo.binder.board;

/**
 * Runnable that calls onListChanged on the owner's listener, read at run time.
 */
class LCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;

	LCallRunnable(MainThreadSessionListener parent)
	{
		owner = parent;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onListChanged();
		}
	}
}
