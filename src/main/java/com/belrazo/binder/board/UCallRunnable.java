package com.belrazo.binder.board;

/**
 * Runnable that calls onMembersCleared on the owner's listener, read at run time.
 */
class UCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;

	UCallRunnable(MainThreadSessionListener parent)
	{
		owner = parent;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onMembersCleared();
		}
	}
}
