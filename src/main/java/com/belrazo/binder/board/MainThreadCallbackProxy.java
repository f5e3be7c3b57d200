/*
 * Wraps another MeetingListener2. Instead of calling it directly, it packs each event and its
 * arguments into a small notifier Runnable and posts it to the shared MainThreadPoster instance.
 * Each method checks the delegate before posting, and each notifier checks it again when it runs.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.MainThreadPoster;

public class MainThreadCallbackProxy implements MeetingListener2 {
    /**
     * Package-private so the notifiers can read it when they run rather than capturing it at post
     * time. When null, events are neither posted nor delivered.
     */
    MeetingListener2 delegate = null;

    public MainThreadCallbackProxy(MeetingListener2 delegate) {
        this.delegate = delegate;
    }

    /**
     * Also redirects events that were posted but have not yet run, because the notifiers read this
     * field only when they execute.
     */
    public void setDelegate(MeetingListener2 delegate) {
        this.delegate = delegate;
    }

    /**
     * This and each callback below follow one pattern. If a delegate is set, the callback posts a
     * notifier holding its arguments. Otherwise, the event is dropped without posting.
     */
    @Override
    public void onMemberAdded(BoardItem board) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new ForwardFirstItemNotifier(this, board));
        }

    }

    @Override
    public void onMemberRemoved(BoardItem board) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new ForwardSecondItemNotifier(this, board));
        }

    }

    @Override
    public void onMemberChanged(BoardItem board) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new ForwardThirdItemNotifier(this, board));
        }

    }

    @Override
    public void onMemberActionSucceeded() {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new ForwardNoArgNotifier(this));
        }

    }

    @Override
    public void onMemberActionFailed(int errorCode, String errorMessage) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new ForwardErrorNotifier(this, errorCode, errorMessage));
        }

    }

    @Override
    public void onMeetUpdated() {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new ForwardSecondNoArgNotifier(this));
        }

    }

    @Override
    public void onMeetUpdateFailed(int errorCode, String errorMessage) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new ForwardSecondErrorNotifier(this, errorCode, errorMessage));
        }

    }

    @Override
    public void onMeetScheduled(BoardItem meet) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new ForwardFourthItemNotifier(this, meet));
        }

    }

    /**
     * The error and message arguments go into the notifier unchanged, next to the meet item.
     */
    @Override
    public void onScheduleFailed(BoardItem meet, int error, String message) {
        if (this.delegate != null) {
            MainThreadPoster.getInstance().post(new ForwardItemErrorNotifier(this, meet, error, message));
        }

    }
}
