/*
 * Adapts a TransferListener so that item, transfer, sync and notice callbacks are each captured in
 * a task object and posted through the MainThreadPoster singleton rather than invoked directly.
 * Every method here checks listener before posting, and the posted task checks the same field
 * again when it runs. A task therefore reaches whatever listener is set at run time, and it is
 * dropped if setListener(null) happened first. Arguments are fixed when the task is built.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.MainThreadPoster;

// Re-posts every callback to the wrapped listener through MainThreadPoster.
public class TransferRelay implements TransferListener {
    /**
     * The task classes in this package read this field directly when they run rather than copying
     * it; it may be null.
     */
    TransferListener listener = null;

    public TransferRelay(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemAdded(ParticipantGroup item) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new ItemAddedTask(this, item));
        }

    }

    @Override
    public void onItemRemoved(ParticipantGroup item) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new ItemRemovedTask(this, item));
        }

    }

    @Override
    public void onItemUpdated(ParticipantGroup item) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new ItemUpdatedTask(this, item));
        }

    }

    @Override
    public void onItemMoved(ParticipantGroup item) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new ItemMovedTask(this, item));
        }

    }

    @Override
    public void onError(int code, String message) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new NoticeErrorTask(this, code, message));
        }

    }

    @Override
    public void onTransferStart(FileEntry transfer) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new TransferStartTask(this, transfer));
        }

    }

    @Override
    public void onTransferPause(FileEntry transfer) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new TransferPauseTask(this, transfer));
        }

    }

    @Override
    public void onTransferProgress(FileEntry transfer, long done, long total) {
        // A new task is built for each call, holding done and total exactly as they were passed
        // here.
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new TransferProgressTask(this, transfer, done, total));
        }

    }

    @Override
    public void onTransferError(FileEntry transfer, int code, String message) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new TransferErrorTask(this, transfer, code, message));
        }

    }

    @Override
    public void onTransferDone(FileEntry transfer) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new TransferDoneTask(this, transfer));
        }

    }

    @Override
    public void onTransferBytes(FileEntry transfer, long done, long total) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new TransferBytesTask(this, transfer, done, total));
        }

    }

    @Override
    public void onTransferFailed(FileEntry transfer, int errCode, String errMsg) {
        // errCode and errMsg become the task's code and message; this path leads to
        // onTransferFailed, not onTransferError.
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new TransferFailedTask(this, transfer, errCode, errMsg));
        }

    }

    @Override
    public void onSync() {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new SyncTask(this));
        }

    }

    @Override
    public void onNotice(int code, String message) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new NoticeTask(this, code, message));
        }

    }

    /**
     * This takes effect for tasks already posted but not yet run, because they read the field when
     * they execute.
     */
    public void setListener(TransferListener listener) {
        this.listener = listener;
    }
}
