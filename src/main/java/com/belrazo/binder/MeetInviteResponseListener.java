/*
 * A single listener class serves both Accept and Decline of the meet invite for one board,
 * choosing the LibraryManager call from the button that was pressed.
 */
package com.belrazo.binder;

import android.content.DialogInterface;

import com.belrazo.binder.board.LibraryManager;

class MeetInviteResponseListener implements DialogInterface.OnClickListener {
    final InviteDialogActivity activity;
    final String boardId;

    MeetInviteResponseListener(InviteDialogActivity activity, String boardId) {
        this.activity = activity;
        this.boardId = boardId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button value, such as neutral, triggers no call.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            LibraryManager.getInstance().joinBoard(boardId);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            LibraryManager.getInstance().leaveBoard(boardId);
        }
    }
}
