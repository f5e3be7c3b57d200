/*
 * Wraps an EventCallback so that each callback is delivered later. Each method packs its arguments
 * into a matching Forward runnable and posts it through MainThreadPoster.getInstance(). The
 * runnables read this object's listener field when they run, so the call goes to whatever listener
 * is set at that moment, not at posting time. Most methods post only while a listener is set;
 * onReconnected, onDisconnected and onErrorReported always post.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.MainThreadPoster;

public class ListenerForwarder implements EventCallback {
    /**
     * Read by every Forward runnable at run time; it may be null, in which case those runnables do
     * nothing.
     */
    EventCallback listener = null;

    public ListenerForwarder(EventCallback listener) {
        this.listener = listener;
    }

    /**
     * This check only avoids posting; the runnable checks again because setListener may change the
     * field before it runs.
     */
    @Override
    public void onEvent() {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardEvent(this));
        }
    }

    @Override
    public void onStatusChanged(int status) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardInt(this, status));
        }
    }

    @Override
    public void onUserUpdated(ElementInfo user) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardUserUpdated(this, user));
        }
    }

    @Override
    public void onUserLeft(ElementInfo user) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardUserLeft(this, user));
        }
    }

    @Override
    public void onUserStateChanged(ElementInfo user) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardUserStateChanged(this, user));
        }
    }

    @Override
    public void onItemAdded(PageItem item) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardItemAdded(this, item));
        }
    }

    @Override
    public void onItemRemoved(PageItem item) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardItemRemoved(this, item));
        }
    }

    @Override
    public void onItemUpdated(PageItem item) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardItemUpdated(this, item));
        }
    }

    @Override
    public void onCleared() {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardCleared(this));
        }
    }

    @Override
    public void onItemStarted(String group_id, String parent_item_id, PageItem item) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(
                    new ForwardItemStarted(this, group_id, parent_item_id, item));
        }
    }

    @Override
    public void onFailedWithItem(int errorCode, String errorMessage, PageItem item) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(
                    new ForwardFailedWithItem(this, errorCode, errorMessage, item));
        }
    }

    @Override
    public void onPointerMoved(PageAssets pageAssets, long x, long y) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardPointerMoved(this, pageAssets, x, y));
        }
    }

    @Override
    public void onRangeUpdated(Object pageAssets, long number, long delta) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardObjectLongLong(this, pageAssets, number, delta));
        }
    }

    @Override
    public void onFailed(int code, String message) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ForwardIntString(this, code, message));
        }
    }

    /**
     * Posts without checking the listener; ForwardReconnected's own null check drops the call if
     * none is set when it runs.
     */
    @Override
    public void onReconnected() {
        MainThreadPoster.getInstance().post(new ForwardReconnected(this));
    }

    @Override
    public void onDisconnected() {
        MainThreadPoster.getInstance().post(new ForwardDisconnected(this));
    }

    @Override
    public void onErrorReported(int errorCode, String message) {
        MainThreadPoster.getInstance().post(new ForwardErrorReported(this, errorCode, message));
    }

    /**
     * Also affects runnables already posted but not yet run, since they read this field when they
     * execute.
     */
    public void setListener(EventCallback listener) {
        this.listener = listener;
    }
}
