package com.belrazo.binder.board;

/**
 * Holds one ResourceItem and passes it to onTodoRemoved when run, if a listener is set.
 */
class ItemRefBCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final ResourceItem item;

	ItemRefBCallRunnable(MainThreadSessionListener parent, ResourceItem item)
	{
		this.owner = parent;
		this.item = item;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onTodoRemoved(item);
		}
	}
}
