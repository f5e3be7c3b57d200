/*
 * Forwards each UnreadCountListener callback to a delegate listener by packing the call and its
 * arguments into a small Runnable task and posting it to MainThreadPoster's shared instance, so
 * the delegate is called only when the poster runs that task. Each task calls the delegate method
 * of the same name as the callback it was created for, whatever the task class is called. The
 * delegate is checked twice: no task is posted while it is null, and each task reads it again when
 * it runs.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.MainThreadPoster;

import java.util.Map;

public class TodoListenerWrapper implements UnreadCountListener {

    /**
     * Read both when a callback arrives and when its posted task runs; the two reads can see
     * different values if setDelegate is called in between.
     */
    UnreadCountListener delegate = null;

    public TodoListenerWrapper(UnreadCountListener listener) {
        this.delegate = listener;
    }

    @Override
    public void onClear() {
        // This check only avoids posting a task that would find no delegate; the task makes its
        // own check when it runs.
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnStartTask(this));
        }
    }

    @Override
    public void onReset() {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnStopTask(this));

        }
    }

    @Override
    public void onAdd(int status, String desc) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnFailureTask(this, status, desc));
        }
    }

    @Override
    public void onRefresh() {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnResumeTask(this));
        }
    }

    @Override
    public void onRemove(int status, String desc) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnTimeoutTask(this, status, desc));
        }
    }

    @Override
    public void onStart() {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnPauseTask(this));
        }
    }

    @Override
    public void onUpdate(int status, String desc) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new ReportErrorTask(this, status, desc));
        }
    }

    @Override
    public void onStop() {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new NotifyDoneTask(this));
        }
    }

    @Override
    public void onMove(int status, String desc) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new ReportWarningTask(this, status, desc));
        }
    }

    @Override
    public void applyUnread(Map<String, Long> list) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnDataTask(this, list));
        }
    }

    @Override
    public void onReplace(int status, String desc) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnErrorTask(this, status, desc));
        }
    }

    @Override
    public void applyMentions(Map<String, Long> list) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnUpdateTask(this, list));
        }
    }

    @Override
    public void onInsert(int status, String desc) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnWarningTask(this, status, desc));
        }
    }

    @Override
    public void onPatch(int status, String desc) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnInfoTask(this, status, desc));
        }
    }

    @Override
    public void applyBadges(Map<String, Long> badges) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new OnSyncTask(this, badges));
        }
    }

    /**
     * Passing null detaches the delegate: later callbacks post nothing, and tasks already posted
     * but not yet run then call nothing.
     */
    public void setDelegate(UnreadCountListener delegate) {
        this.delegate = delegate;
    }
}
