/*
 * Lets a subclass implement only the EventCallback events it needs: every method except onEvent
 * has an empty body, and onEvent forwards to the abstract dispatchEvent, the one method a concrete
 * subclass must supply.
 */
package com.belrazo.binder.board;

/**
 * EventCallback with empty defaults; onEvent() forwards to dispatchEvent().
 */
public abstract class NoOpEventCallback implements EventCallback
{

	@Override
	public void onEvent()
	{
		dispatchEvent();
	}

	/**
	 * The status and the arguments of the other empty methods below are discarded unless a
	 * subclass overrides the matching method.
	 */
	@Override
	public void onStatusChanged(int status)
	{
	}

	@Override
	public void onUserUpdated(ElementInfo elementInfo)
	{
	}

	@Override
	public void onUserLeft(ElementInfo elementInfo)
	{
	}

	@Override
	public void onUserStateChanged(ElementInfo elementInfo)
	{
	}

	@Override
	public void onItemAdded(PageItem pageItem)
	{
	}

	@Override
	public void onItemRemoved(PageItem pageItem)
	{
	}

	@Override
	public void onItemUpdated(PageItem pageItem)
	{
	}

	@Override
	public void onCleared()
	{
	}

	@Override
	public void onItemStarted(String id, String userInfo, PageItem pageItem)
	{
	}

	@Override
	public void onFailedWithItem(int code, String msg, PageItem pageItem)
	{
	}

	@Override
	public void onPointerMoved(PageAssets pageAssets, long x, long y)
	{
	}

	@Override
	public void onRangeUpdated(Object type, long i, long j)
	{
	}

	@Override
	public void onFailed(int code, String msg)
	{
	}

	@Override
	public void onReconnected()
	{
	}

	@Override
	public void onDisconnected()
	{
	}

	@Override
	public void onErrorReported(int code, String msg)
	{
	}

	/**
	 * Called directly from onEvent on the caller's thread; a subclass that overrides onEvent
	 * itself bypasses this call.
	 */
	public abstract void dispatchEvent();
}
