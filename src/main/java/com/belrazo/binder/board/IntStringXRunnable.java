package com.belrazo.binder.board;

/**
 * Holds a code, a message and a page and hands all three to onPageFailed when run.
 */
class IntStringXRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final int code;
	final String message;
	final PageAssets detail;

	IntStringXRunnable(MainThreadSessionListener parent, int code, String message, PageAssets detail)
	{
		this.owner = parent;
		this.code = code;
		this.message = message;
		this.detail = detail;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onPageFailed(code, message, detail);
		}
	}
}
