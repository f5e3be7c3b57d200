/*
 * Holds a code and message for onSaveFailed, called on the owner's listener looked up when this
 * runs; a null listener means no call.
 */
package com.belrazo.binder.board;

class IntStringJCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final int code;
	final String message;

	IntStringJCallRunnable(MainThreadSessionListener parent, int code, String message)
	{
		this.owner = parent;
		this.code = code;
		this.message = message;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onSaveFailed(code, message);
		}
	}
}
