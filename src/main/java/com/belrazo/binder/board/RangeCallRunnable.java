package com.belrazo.binder.board;

/**
 * Carries a feed item and its two int bounds so that onFeedProgressInts receives them unchanged when
 * the runnable runs.
 */
class RangeCallRunnable implements Runnable
{
	final MainThreadSessionListener owner;
	final FeedItem item;
	final int rangeStart;
	final int rangeEnd;

	RangeCallRunnable(MainThreadSessionListener parent, FeedItem item, int rangeStart, int rangeEnd)
	{
		this.owner = parent;
		this.item = item;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}

	@Override
	public void run()
	{
		if (owner.listener != null)
		{
			owner.listener.onFeedProgressInts(item, rangeStart, rangeEnd);
		}
	}
}
