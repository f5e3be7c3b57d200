/*
 * Declares the events an implementer receives: status, user, page item, failure, pointer, range
 * and connection events, plus a bare onEvent; NoOpEventCallback gives every one an empty body
 * except onEvent.
 */
package com.belrazo.binder.board;

/**
 * Events delivered to the Java EventCallback.
 *
 */
public interface EventCallback
{
	void onStatusChanged(int status);

	void onUserUpdated(ElementInfo elementInfo);

	void onUserLeft(ElementInfo elementInfo);

	void onUserStateChanged(ElementInfo elementInfo);

	void onItemAdded(PageItem pageItem);

	void onItemRemoved(PageItem pageItem);

	void onItemUpdated(PageItem pageItem);

	void onCleared();

	void onItemStarted(String id, String userInfo, PageItem pageItem);

	void onFailedWithItem(int code, String msg, PageItem pageItem);

	void onFailed(int code, String msg);

	void onPointerMoved(PageAssets pageAssets, long x, long y);

	void onRangeUpdated(Object type, long i, long j);

	void onReconnected();

	void onDisconnected();

	void onErrorReported(int code, String msg);

	/**
	 * Takes no arguments; NoOpEventCallback passes it on to dispatchEvent.
	 */
	void onEvent();
}
