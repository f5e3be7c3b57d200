/*
 * Keeps a string and a page and passes both, in that order, to onPageNamed of the owner's listener
 * read at run time, unless it is null.
 */
package com.belrazo.binder.board;

class StringXRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final String message;
	final PageAssets detail;

	StringXRunnable(MainThreadSessionListener parent, String message, PageAssets detail)
	{
		this.owner = parent;
		this.message = message;
		this.detail = detail;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onPageNamed(message, detail);
		}
	}
}
