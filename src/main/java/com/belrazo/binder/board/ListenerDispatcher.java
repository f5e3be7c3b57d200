/*
 * Wraps a MeetBoardCallback and delivers each of its events later. When a listener is set, every
 * method builds a small Runnable holding the event's arguments and passes it to MainThreadPoster's
 * post. The Runnables, such as ErrorForwarder or MeetAddedForwarder, keep a reference to this
 * dispatcher, not to the listener, and read the listener field again when they run. So setListener
 * also affects events already posted but not yet run: a new listener receives them and null drops
 * them. An event raised while the listener is null is discarded at once and never queued.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.MainThreadPoster;

import java.util.List;

public class ListenerDispatcher implements MeetBoardCallback {

    /**
     * Package-private so the forwarder Runnables can read it when they run. Null means nothing is
     * queued or delivered.
     */
    MeetBoardCallback listener = null;

    public ListenerDispatcher(MeetBoardCallback callback) {
        listener = callback;
    }

    /**
     * Replacing or clearing the listener also redirects or drops events that were posted and are
     * still waiting to run.
     */
    public void setListener(MeetBoardCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onMeetAdded(BoardItem meetItem) {
        // Checked here so no work is queued when nobody will receive it. The forwarder checks
        // again, because the listener may be cleared before it runs.
        if (listener != null) {
            MainThreadPoster.getInstance().post(new MeetAddedForwarder(this, meetItem));
        }
    }

    @Override
    public void onMeetChanged(BoardItem meetItem) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new MeetChangedCall(this, meetItem));
        }
    }

    @Override
    public void onMeetRemoved(BoardItem meetItem) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new MeetRemovedCall(this, meetItem));
        }
    }

    @Override
    public void onMeetUpdatedWithMessage(BoardItem mObj, String message) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new MeetUpdatedMessageForwarder(this, mObj, message));
        }
    }

    @Override
    public void onItemAdded(Category item) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ItemAddedCall(this, item));
        }
    }

    @Override
    public void onItemChanged(Category item) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ItemChangedCall(this, item));
        }
    }

    @Override
    public void onItemRemoved(Category item) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ItemRemovedCall(this, item));
        }
    }

    @Override
    public void onRequestSucceeded() {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new RequestSucceededCall(this));
        }
    }

    @Override
    public void onLoadFailed(int code, String message) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new LoadFailedCall(this, code, message));
        }
    }

    @Override
    public void onRequestCancelled() {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new RequestCancelledCall(this));
        }
    }

    @Override
    public void onSyncFailed(int code, String message) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new SyncErrorForwarder(this, code, message));
        }
    }

    @Override
    public void onRequestFailed(int code, String message) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ErrorForwarder(this, code, message));
        }
    }

    @Override
    public void onMeetsLoaded(List<BoardItem> list, String message) {
        if (listener != null) {
            // The forwarder stores this list as given, so the listener sees any change made to the
            // list before the Runnable runs.
            MainThreadPoster.getInstance().post(new MeetsLoadedForwarder(this, list, message));
        }
    }

    @Override
    public void onRequestFailedWithDetail(int status, String message, String details) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ErrorDetailForwarder(this, status, message, details));
        }
    }

    @Override
    public void onMeetUpdated(BoardItem meetItem) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new MeetUpdatedForwarder(this, meetItem));
        }
    }

    /**
     * A stop failure goes through WarningForwarder, which calls onStopFailed on the listener with
     * the same status and message.
     */
    @Override
    public void onStopFailed(int status, String message) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new WarningForwarder(this, status, message));
        }
    }

    @Override
    public void onStopFailedWithDetail(int status, String message, String details) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new IntStringStringCall(this, status, message, details));
        }
    }

    @Override
    public void onMeetSynced(BoardItem meetItem) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new MeetSyncedCall(this, meetItem));
        }
    }

    @Override
    public void onSyncError(int code, String message) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new SyncErrorCall(this, code, message));
        }
    }

    @Override
    public void onItemSynced(Category item) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new ItemSyncedCall(this, item));
        }
    }

    @Override
    public void onFatalError(int code, String message) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new FatalErrorCall(this, code, message));
        }
    }

}
