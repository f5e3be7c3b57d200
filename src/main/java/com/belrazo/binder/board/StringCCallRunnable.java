/*
 * Hands its string to onUserAdded on the owner's listener as set at run time, skipping the call
 * while that listener is null.
 */
package com.belrazo.binder.board;

class StringCCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final String value;

	StringCCallRunnable(MainThreadSessionListener parent, String value)
	{
		this.owner = parent;
		this.value = value;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onUserAdded(value);
		}
	}
}
