package com.belrazo.binder.board;

/**
 * Holds one ResourceItem and passes it to onTodoAdded when run, if a listener is set.
 */
class ItemRefACallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final ResourceItem item;

	ItemRefACallRunnable(MainThreadSessionListener parent, ResourceItem item)
	{
		this.owner = parent;
		this.item = item;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onTodoAdded(item);
		}
	}
}
