/*
 * Handles a tap on a remote notification and finishes immediately without showing its own screen.
 * onCreate logs the intent and caller and, unless the activity was relaunched from recents or a
 * meet is in progress, routes on the "action_loc_key" extra. Keys lead to one of three handlers:
 * openChat opens a conversation by its "board_id" extra, openTodoWithBoardSequence posts an event
 * carrying the "id" extra, and onMIA passes the "session_key" extra to joinMeet. joinMeet asks the
 * SDK's MeetingSession for the meet's board; the listener opens that board's chat on success or
 * shows a toast on failure, then cleans up the session.
 */
package com.belrazo.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorCodeUtil;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.MeetingSession;
import com.belrazo.binder.board.LiveMeetListenerAdapter;
import com.belrazo.binder.conversation.ConversationPageFragment;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.LiveMeetFragment;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.pageview.BasePageViewActivity;
import com.belrazo.binder.pageview.PageViewFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;

/**
 * MXRemoteNotificationActivity.java
 *
 * <p> MXRemoteNotificationActivity will be launched when receiving Belrazo remote notification. The
 * activity will try to jump to the board or page mentioned in the notification
 */

public class MXRemoteNotificationActivity extends MediaActivity {
    private static final String TAG = "MXRemoteNotificationActivity";

    /**
     * Does nothing when the "id" extra is missing or empty; otherwise posts Event 197 with the id
     * as its extra through the shared instance, leaving the handling to whoever listens for that
     * event.
     */
    private static void openTodoWithBoardSequence(Context context, Bundle extras) {
        String id = extras.getString("id");
        if (!TextUtils.isEmpty(id)) {
            Event e = new Event(197);
            e.setExtra(id);
            SharedInstances.getSharedInstance().post(e);
        }
    }

    static {
        // Runs once when the class loads, so these fragment classes are set before any route below
        // can open a page view, conversation or live meet screen.
        BasePageViewActivity.setFragmentClass(PageViewFragment.class);
        MXConversationActivity.setConversationClass(ConversationPageFragment.class);
        LiveMeetActivity.setFragmentClass(LiveMeetFragment.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = this.getIntent();
        if (intent != null) {
            Logger.logInfo(TAG, "extras = " + intent);
        }

        Logger.logInfo(TAG,
                "calling activity: " + (getCallingActivity() == null ? "null"
                        : getCallingActivity().flattenToString()));

        // A relaunch from recents carries the same old intent with
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY set, so skipping it keeps a notification's action
        // from running a second time; while a meet is in progress no notification action is taken
        // at all.
        if (!isLaunchedFromHistory() && !MeetManager.isMeetInProgress()) {
            launchFromNotification(intent);

        }

        // Called unconditionally, so the activity ends in the same onCreate pass whichever branch
        // ran above.
        super.finish();
    }

    private void launchFromNotification(Intent intent) {
        if (intent == null) {
            Logger.logWarning(TAG, "launchFromNotification(), intent is null");
            return;
        }
        Bundle extras = intent.getExtras();
        Logger.logDebug(TAG, "launchFromNotification(), extras = " + extras);
        if (extras != null) {
            // A missing key gives null, and "X".equals(null) is false, so no branch matches and
            // nothing opens. The chains below are separate ifs, but all literals differ, so a key
            // matches at most one branch; for example "BFA" fails every test except the BFA branch
            // of the fourth chain and opens the chat.
            String key = extras.getString("action_loc_key");
            if ("MIA".equals(key)) {
                onMIA(intent);
            } else if ("MVA".equals(key)) {

            }

            if ("BIA".equals(key)) {
                openChat(intent);
            } else if ("CIA".equals(key)) {
                openChat(intent);
            }

            if ("TIA".equals(key)) {

            }

            if ("BDA".equals(key) || "CDA".equals(key)) {

            }

            if ("BJA".equals(key)) {
                openChat(intent);
            } else if ("BLA".equals(key)) {
                openChat(intent);
            } else if ("CLA".equals(key)) {

            }

            if ("BCA".equals(key) || "BAA".equals(key)) {
                openChat(intent);
            } else if ("BFA".equals(key)) {
                openChat(intent);
            } else if ("BFDA".equals(key)) {
                openChat(intent);
            } else if ("BPA".equals(key)) {
                openChat(intent);
            } else if ("BVA".equals(key)) {
                openChat(intent);
            } else if ("BMA".equals(key)) {
                openChat(intent);
            } else if ("BNA".equals(key)) {
                openChat(intent);
            }

            if ("PA".equals(key)) {
                openChat(intent);
            } else if ("PDA".equals(key)) {
                openChat(intent);
            } else if ("PCA".equals(key)) {
                openChat(intent);
            } else if ("PAA".equals(key)) {
                openChat(intent);
            }

            // All ten keys in this chain take the same route, posting the "id" extra rather than
            // opening a chat directly.
            if ("TCRA".equals(key)) {
                openTodoWithBoardSequence(this, extras);
            } else if ("TUPA".equals(key)) {
                openTodoWithBoardSequence(this, extras);
            } else if ("TDLA".equals(key)) {
                openTodoWithBoardSequence(this, extras);
            } else if ("TASA".equals(key)) {
                openTodoWithBoardSequence(this, extras);
            } else if ("TDDA".equals(key)) {
                openTodoWithBoardSequence(this, extras);
            } else if ("TCPA".equals(key)) {
                openTodoWithBoardSequence(this, extras);
            } else if ("TCMA".equals(key)) {
                openTodoWithBoardSequence(this, extras);
            } else if ("TATA".equals(key)) {
                openTodoWithBoardSequence(this, extras);
            } else if ("TRMA".equals(key)) {
                openTodoWithBoardSequence(this, extras);
            } else if ("TRPA".equals(key)) {
                openTodoWithBoardSequence(this, extras);
            }
        }
    }

    /**
     * The "session_key" extra may be null; it is passed on unchecked and joinMeet hands it to
     * queryMeetBoard as is.
     */
    private void onMIA(Intent intent) {
        Logger.logDebug(TAG, "onMeetInvitation(), " + intent);
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String token = extras.getString("session_key");
            joinMeet(token);
        }
    }

    /**
     * Registering the listener through initialize before calling queryMeetBoard ensures the
     * success or failure callback has somewhere to land; if the SDK has no meeting session, the
     * call returns with no feedback.
     */
    final void joinMeet(final String token) {
        final MeetingSession meetingSession = ApplicationDelegate.getSdk().getMeetingSession();
        if (meetingSession == null) {
            return;
        }
        meetingSession.initialize(null, new LiveMeetListenerAdapter() {
            @Override
            public void onMeetBoardQuerySuccess(BoardItem board) {
                // Open this board
                ApplicationDelegate.getInstance().openChatForContact(board);

                meetingSession.cleanup();
            }

            @Override
            public void onMeetBoardQueryFailed(int errCode, String errMsg) {
                ActivityUtils.showToastResId(ApplicationDelegate.getContext(),
                        R.string.Join_Failed);

                meetingSession.cleanup();
            }
        });
        // queryMeetBoard returns a code at once, while the board itself arrives later through the
        // listener; for a code that isErrorCodeRetryable rejects, nothing more is done here.
        int error = meetingSession.queryMeetBoard(token);
        if (ErrorCodeUtil.isRetryableErrorCode(error)) {
            meetingSession.cleanup();
            // 10103: no network connection, offer a retry
            if (error == 10103) {
                // The dialog is built on the application context wrapped in a Holo light dialog
                // theme, because this activity finishes right after onCreate and cannot host it.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(ApplicationDelegate.getContext(),
                                android.R.style.Theme_Holo_Light_Dialog));
                builder.setMessage(R.string.Network_connectivity_is_required_to_complete_the_task);

                builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry repeats the whole flow with the same token, re-initializing the
                        // session and querying again, so another failure can show this dialog
                        // again.
                        joinMeet(token);
                    }
                });
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                // TYPE_SYSTEM_ALERT lets a dialog built from a non-activity context appear over
                // other windows; Android only allows this type when the app holds the system alert
                // window permission.
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                alertDialog.show();
            } else {
                ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Join_Failed);
            }
        }
    }

    private void openChat(Intent intent) {
        Logger.logDebug(TAG, "openChat(), " + intent);
        if (intent == null) {
            return;
        }
        // A missing or empty "board_id" opens nothing; the board is opened by its id through
        // MXConversationActivity.
        String boardId = intent.getExtras().getString("board_id");
        if (!TextUtils.isEmpty(boardId)) {
            MXConversationActivity.openChatById(this, boardId);
        }
    }

    /**
     * True only when there is an intent and its FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY bit is set.
     */
    private boolean isLaunchedFromHistory() {
        return ((getIntent() != null && (getIntent().getFlags()
                & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0));
    }
}
