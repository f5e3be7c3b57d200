package com.belrazo.binder.board;

/**
 * Holds a payload object and passes it to onObjectUpdated as is when run, if a listener is set.
 */
class ObjectGCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final Object payload;

	ObjectGCallRunnable(MainThreadSessionListener parent, Object payload)
	{
		this.owner = parent;
		this.payload = payload;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onObjectUpdated(payload);
		}
	}
}
