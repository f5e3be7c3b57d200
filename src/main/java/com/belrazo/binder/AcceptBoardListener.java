/*
 * Holds the board id and the board item captured when InviteDialogActivity prepared its board
 * invite dialog, and acts on them only when the user presses Accept.
 */
package com.belrazo.binder;

import android.content.DialogInterface;

import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.conversation.MXConversationActivity;

/**
 * Calls joinBoard for the board, then opens the binder in the conversation screen.
 */
class AcceptBoardListener implements DialogInterface.OnClickListener {
    final InviteDialogActivity activity;
    final String boardId;
    final BoardItem member;

    AcceptBoardListener(InviteDialogActivity activity, String boardId, BoardItem member) {
        this.activity = activity;
        this.boardId = boardId;
        this.member = member;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LibraryManager lm = LibraryManager.getInstance();
        // The which argument is not checked, so any button wired to this listener both joins the
        // board and opens the binder screen.
        lm.joinBoard(boardId);
        MXConversationActivity.openBinderNoCall(activity, member);
    }
}
