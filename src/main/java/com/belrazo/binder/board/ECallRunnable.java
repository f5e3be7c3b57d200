package com.belrazo.binder.board;

/**
 * Runnable that calls onSubtitleChanged on the owner's listener, read when it runs, not when it is built.
 */
class ECallRunnable implements Runnable
{
	final MainThreadSessionListener owner;

	ECallRunnable(MainThreadSessionListener parent)
	{
		owner = parent;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onSubtitleChanged();
		}
	}
}
