package com.belrazo.binder.board;

/**
 * Runnable that calls onTodosCleared on the owner's listener, read at run time.
 */
class DCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;

	DCallRunnable(MainThreadSessionListener parent)
	{
		owner = parent;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onTodosCleared();
		}
	}
}
