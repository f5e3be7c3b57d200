package com.belrazo.binder.board;

/**
 * Holds one ResourceItem and passes it to onTodoChanged when run, if a listener is set.
 */
class ItemRefCCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final ResourceItem item;

	ItemRefCCallRunnable(MainThreadSessionListener parent, ResourceItem item)
	{
		this.owner = parent;
		this.item = item;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onTodoChanged(item);
		}
	}
}
