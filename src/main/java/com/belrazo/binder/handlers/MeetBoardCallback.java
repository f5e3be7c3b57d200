/*
 * Receives the result of the meeting board query started by NotificationHandler.joinSession. On
 * success it opens the chat for the returned board, and on failure it shows a join-failed toast.
 * Either way it cleans up the session it was built with, so the session is not left initialized.
 */
package com.belrazo.binder.handlers;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.LiveMeetListenerAdapter;
import com.belrazo.binder.board.MeetingSession;
import com.belrazo.binder.util.ActivityUtils;

final class MeetBoardCallback extends LiveMeetListenerAdapter {

    MeetBoardCallback(MeetingSession session) {
        this.session = session;
    }

    @Override
    public void onMeetBoardQuerySuccess(BoardItem board) {
        ApplicationDelegate.getInstance().openChatForContact(board);
        session.cleanup();
    }

    @Override
    public void onMeetBoardQueryFailed(int errorCode, String error) {
        ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Join_Failed);
        session.cleanup();
    }

    private final MeetingSession session;
}
