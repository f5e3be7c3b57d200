package com.belrazo.binder.board;

/**
 * Holds one string and passes it to onToken when run; nothing happens while the listener is null.
 */
class StringACallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final String value;

	StringACallRunnable(MainThreadSessionListener parent, String value)
	{
		this.owner = parent;
		this.value = value;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onToken(value);
		}
	}
}
