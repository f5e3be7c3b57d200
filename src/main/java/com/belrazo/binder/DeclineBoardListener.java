/*
 * Negative-button handler for the board invite dialog in InviteDialogActivity; it captures the
 * board id when the dialog is prepared and uses it only when the button is pressed.
 */
package com.belrazo.binder;

import android.content.DialogInterface;

import com.belrazo.binder.board.LibraryManager;

/**
 * Decline only calls leaveBoard for the board id and opens nothing.
 */
class DeclineBoardListener implements DialogInterface.OnClickListener {
    final InviteDialogActivity activity;
    final String boardId;

    DeclineBoardListener(InviteDialogActivity activity, String boardId) {
        this.activity = activity;
        this.boardId = boardId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LibraryManager lm = LibraryManager.getInstance();
        // The which argument is not checked, so any button wired to this listener sends the leave
        // request.
        lm.leaveBoard(boardId);
    }
}
