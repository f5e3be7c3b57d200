package com.belrazo.binder.board;

/**
 * Runnable that calls onMemberList on the owner's listener, read at run time.
 */
class HCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;

	HCallRunnable(MainThreadSessionListener parent)
	{
		owner = parent;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onMemberList();
		}
	}
}
