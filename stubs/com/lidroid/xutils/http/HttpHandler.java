package com.lidroid.xutils.http;

import java.util.concurrent.Future;

/** Replacement for xUtils' handle of a running request: cancelling it stops the transfer. */
public class HttpHandler<T> {
	private volatile boolean cancelled;
	private Future<?> future;

	public void setFuture(Future<?> future) {
		this.future = future;
	}

	public void cancel() {
		cancelled = true;
		if (future != null) {
			future.cancel(true);
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
