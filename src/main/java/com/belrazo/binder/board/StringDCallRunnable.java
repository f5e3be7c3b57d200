/*
 * Delivers its string to onStringChanged of the owner's listener looked up when run; nothing
 * happens if that listener is null.
 */
package com.belrazo.binder.board;

class StringDCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final String value;

	StringDCallRunnable(MainThreadSessionListener parent, String value)
	{
		this.owner = parent;
		this.value = value;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onStringChanged(value);
		}
	}
}
