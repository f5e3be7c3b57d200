/*
 * Passes its PageItem to onItemRefreshed of the owner's listener, looked up when run; a null
 * listener means no call.
 */
package com.belrazo.binder.board;

class ItemDCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final PageItem item;

	ItemDCallRunnable(MainThreadSessionListener parent, PageItem item)
	{
		this.owner = parent;
		this.item = item;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onItemRefreshed(item);
		}
	}
}
