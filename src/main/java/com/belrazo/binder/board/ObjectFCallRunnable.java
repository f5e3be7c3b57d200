package com.belrazo.binder.board;

/**
 * Holds a payload object and passes it to onObjectChanged as is when run, if a listener is set.
 */
class ObjectFCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final Object payload;

	ObjectFCallRunnable(MainThreadSessionListener parent, Object payload)
	{
		this.owner = parent;
		this.payload = payload;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onObjectChanged(payload);
		}
	}
}
