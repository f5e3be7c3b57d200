/*
 * Wraps a ViewCallback and forwards each of its callbacks later instead of calling it directly.
 * Each override first checks that a listener is set, then posts one Dispatch task to the
 * MainThreadPoster singleton, carrying this wrapper and the call's arguments. Each task reads the
 * wrapper's listener field again when it runs, so the listener is checked once when the event
 * arrives and once when it is delivered. The listener field is the only state the wrapper and its
 * tasks share, and setListener may replace it at any time.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.MainThreadPoster;

/**
 * Re-posts every callback to the wrapped listener through the main thread poster.
 */
public class MainThreadBinderListener implements ViewCallback {

    /**
     * This field is package-private so the Dispatch tasks in this package can read it when they
     * execute. When it is null, events are neither queued nor delivered.
     */
    ViewCallback listener = null;

    public MainThreadBinderListener(ViewCallback cb) {
        listener = cb;
    }

    @Override
    public void onEmpty() {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchRunA(this));
    }

    @Override
    public void onIdle() {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchRunB(this));
    }

    @Override
    public void onOpened(PageIdHolder docId) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchPageA(this, docId));
    }

    @Override
    public void onClosed(PageIdHolder docId) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchPageB(this, docId));
    }

    @Override
    public void onSaved(PageIdHolder docId) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchPageC(this, docId));
    }

    @Override
    public void onItemAdded(PageItem comment) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchCommentA(this, comment));
    }

    @Override
    public void onItemRemoved(PageItem comment) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchCommentB(this, comment));
    }

    @Override
    public void onItemChanged(PageItem comment) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchCommentC(this, comment));
    }

    @Override
    public void onPageAdded(PageRef member) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchMemberA(this, member));
    }

    @Override
    public void onPageRemoved(PageRef member) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchMemberB(this, member));
    }

    @Override
    public void onPageChanged(PageRef member) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchMemberC(this, member));
    }

    @Override
    public void onLoading(PageIdHolder docId) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchPageD(this, docId));
    }

    /**
     * The float is stored in the task at call time. Two calls, one with 0.25f and one with 0.5f,
     * queue two separate tasks, and each delivers its own value.
     */
    @Override
    public void onProgress(PageIdHolder docId, float percent) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchPageProgress(this, docId, percent));
    }

    @Override
    public void onError(PageIdHolder docId) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchPageE(this, docId));
    }

    @Override
    public void onSlideAdded(FeedItem binder) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchBinderA(this, binder));
    }

    @Override
    public void onSlideRemoved(FeedItem binder) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchBinderB(this, binder));
    }

    @Override
    public void onSlideChanged(FeedItem binder) {
        if(listener!=null)
            MainThreadPoster.getInstance().post(new DispatchBinderC(this, binder));
    }

    /**
     * Replacing the listener also affects tasks already queued, because they read this field when
     * they run. A new listener receives those pending calls, and null makes the tasks skip them.
     */
    public void setListener(ViewCallback cb) {
        listener = cb;
    }
}
