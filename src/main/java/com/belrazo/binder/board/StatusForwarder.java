/*
 * Wraps a BinderStateListener so that its events are posted to MainThreadPoster as tasks instead
 * of calling the listener directly. notifyError, addItem, removeItem and start post tasks whose
 * run calls the same-named delegate method with the same arguments, and these tasks check delegate
 * again at that point. stop posts a RefreshTask. Nothing is posted while delegate is null.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.MainThreadPoster;

public class StatusForwarder implements BinderStateListener {
	/**
	 * Package-private so the tasks can read it through their owner reference when they run, rather
	 * than using a copy taken at post time.
	 */
	BinderStateListener delegate = null;

	public StatusForwarder(BinderStateListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public void notifyError(int code, String message) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyStatusCodeTask(this, code, message));
	}

	@Override
	public void addItem(CallParticipant item) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyReadyTask(this, item));
	}

	@Override
	public void removeItem(CallParticipant item) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyClosedTask(this, item));
	}

	@Override
	public void start() {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyStatusEmptyTask(this));
	}

	@Override
	public void stop() {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new RefreshTask(this));
	}
}
