/*
 * Activity base class that shows board and meet invites through the managed dialog callbacks.
 * onCreateDialog builds an AlertBuilder and keeps it in a field: id 112 uses the meet field, while
 * ids 110 and 111 share the board field. onPrepareDialog then fills the title, message and buttons
 * from the arguments. The buttons use small listener classes that call back into joinMeet or
 * LibraryManager. The fill steps check their field for null, so content is set only after the
 * matching create has run; otherwise the dialog is left as it was.
 */
package com.belrazo.binder;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.widget.AlertBuilder;

import java.util.Map;

public class InviteDialogActivity extends com.belrazo.binder.activity.MediaActivity {

    /**
     * Set only by the create methods and reused by each later prepare; null until the matching
     * dialog id has been created.
     */
    private AlertBuilder meetInviteDialog;
    private AlertBuilder boardInviteDialog;

    protected boolean isInviteEnabled() {
        return false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

        // These ids match onCreateDialog: 110 reads an invitation link from an Intent, 111 reads a
        // board id from the bundle, and 112 reads a push payload.
        switch (id) {
            case 110:
                // For id 110, args must hold an Intent under "data". Unlike id 111, args and data
                // are used here without a null check.
                Intent data = (Intent) args.get("data");
                Uri uri = data.getData();
                if (uri != null) {
                    // The SDK's data manager turns the link's token parameter into a map. The
                    // board id is read under "boardid", while the bundle and push paths use
                    // "board_id".
                    String token = uri.getQueryParameter("token");
                    Map<String, String> values = ApplicationDelegate.getSdk().getDataManager()
                            .parseInvitationToken(token);
                    // A null map leaves the dialog with whatever content it last had.
                    if (values != null) {
                        showBoardInvite(values.get("boardid"));
                    }
                }
                break;

            case 111:
                if (args != null) {
                    String boardId = args.getString("board_id");
                    showBoardInvite(boardId);
                }
                break;

            case 112:
                showPushInvite(args);
                break;

            default:
                super.onPrepareDialog(id, dialog, args);
                break;
        }
    }

    /**
     * Action "MIA" builds a join prompt from the session key, and "MVA" builds an accept or
     * decline prompt for a board. A null bundle or any other action leaves the meet dialog
     * unchanged.
     */
    private void showPushInvite(Bundle data) {
        if (data != null) {
            String action = data.getString("action_loc_key");
            if ("MIA".equals(action)) {
                String callId = data.getString("session_key");
                String userName = data.getString("arg1");
                String boardName = data.getString("arg2");
                // The inviter name comes from arg1 and the board name from arg2.
                String message = ApplicationDelegate.getFormattedString(R.string._invited_you_to_join_the_Meet,
                        userName, boardName);
                if (meetInviteDialog != null) {
                    meetInviteDialog.setTitle(R.string.Meet);
                    meetInviteDialog.setMessage(message);
                    meetInviteDialog.setPositiveButton(R.string.Join,
                            new JoinMeetListener(this, callId));
                    // Not Now gets no listener, so pressing it sends no join or leave request.
                    meetInviteDialog.setNegativeButton(R.string.Not_Now, null);
                }
            } else if ("MVA".equals(action)) {
                String boardId = data.getString("board_id");
                // A missing or empty board id skips the update entirely, so no button can act on
                // an empty id.
                if (!TextUtils.isEmpty(boardId)) {
                    String userName = data.getString("arg1");
                    String boardName = data.getString("arg2");
                    String extra = data.getString("arg3");
                    String message = ApplicationDelegate.getFormattedString(R.string._has_invited_you_for_a_Meet_,
                            userName, boardName, extra);
                    if (meetInviteDialog != null) {
                        meetInviteDialog.setTitle(R.string.Meet);
                        meetInviteDialog.setMessage(message);
                        // Accept and Decline use the same listener class, which tells the two
                        // apart by the which argument it receives.
                        meetInviteDialog.setPositiveButton(R.string.Accept,
                                new MeetInviteResponseListener(this, boardId));
                        meetInviteDialog.setNegativeButton(R.string.Decline,
                                new MeetInviteResponseListener(this, boardId));
                    }
                }
            }
        }
    }

    /**
     * Looks up the board item with the board id passed to getBinderByName. If no item is found,
     * nothing is set, and the item that is found goes to AcceptBoardListener to open the binder.
     */
    private void showBoardInvite(String boardId) {
        LibraryManager lm = LibraryManager.getInstance();
        BoardItem item = lm.getBinderByName(boardId);
        if (item != null) {
            String boardName = item.getName();
            String message = ApplicationDelegate.getFormattedString(R.string.You_are_invited_as_member_of_the_Binder,
                    boardName);
            if ( boardInviteDialog != null ){
                boardInviteDialog.setTitle(R.string.Invite);
                boardInviteDialog.setMessage(message);
                boardInviteDialog.setPositiveButton(R.string.Accept,
                        new AcceptBoardListener(this, boardId, item));
                boardInviteDialog.setNegativeButton(R.string.Decline,
                        new DeclineBoardListener(this, boardId));
            }
        }
    }

    /**
     * Ids 110 and 111 both create the board invite dialog. Each call replaces boardInviteDialog
     * with a new AlertBuilder, so later prepares fill only the newest one.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case 112:
                dialog = createMeetInviteDialog();
                break;

            case 110:
                dialog = createBoardInviteDialog();
                break;

            case 111:
                dialog = createBoardInviteDialog();
                break;

            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    /**
     * The builder is stored before its Dialog is returned so that onPrepareDialog can fill it
     * later.
     */
    private Dialog createMeetInviteDialog() {
        meetInviteDialog = new AlertBuilder(this);
        return meetInviteDialog.getDialog();
    }

    /**
     * Called from JoinMeetListener. A blank session key is ignored; any other key is passed to
     * MeetManager with a null second argument.
     */
    void joinMeet(String sessionKey) {
        if (!StringUtils2.isBlank(sessionKey)) {
            MeetManager.joinCallById(sessionKey, null);
        }
    }

    private Dialog createBoardInviteDialog() {
        boardInviteDialog = new AlertBuilder(this);
        return boardInviteDialog.getDialog();
    }
}
