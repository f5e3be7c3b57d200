package com.belrazo.binder.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorCodeUtil;
import com.belrazo.binder.InviteDialogActivity;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.cache.OfflineRequestQueue;
import com.belrazo.binder.board.MeetListViewModel;
import com.belrazo.binder.board.MeetingSession;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;

public class NotificationHandler {

    public static void processIntent(Context ctx, Intent intent) {

        Logger.logDebug("MXNotificationHandler", "process(), intent: " + intent);

        if (intent == null || !isNotificationIntent(intent)) {
            return;
        }
        Bundle extras = intent.getExtras();
        Logger.logDebug("MXNotificationHandler", "process(), extras = " + extras);
        if (extras != null) {
            // A missing key is null, which matches no literal, so nothing happens. The checks
            // below are separate if chains, but each literal appears only once, so at most one
            // handler runs per intent.
            String actionLocKey = extras.getString("action_loc_key");

            // dispatch on the notification's action key
            if ("MIA".equals(actionLocKey)) {
                handleMia(ctx, extras);
            } else if ("MVA".equals(actionLocKey)) {
                handleMva(ctx, extras);
            }
            if ("BIA".equals(actionLocKey)) {
                handleBia(ctx, extras);
            } else if ("CIA".equals(actionLocKey)) {
                handleCia(ctx, extras);
            }
            if ("TIA".equals(actionLocKey)) {
                handleTia(ctx, extras);
            }

            // BDA and CDA are not handled
            if ("BDA".equals(actionLocKey)) {
            } else if ("CDA".equals(actionLocKey)) {
            }

            if ("BJA".equals(actionLocKey)) {
                openChat(ctx, extras);
            } else if ("BLA".equals(actionLocKey)) {
                openChat(ctx, extras);
            } else if ("CLA".equals(actionLocKey)) {
            }
            if ("BCA".equals(actionLocKey) || "BAA".equals(actionLocKey)) {
                openChat(ctx, extras);
            } else if ("BFA".equals(actionLocKey)) {
                openChat(ctx, extras);
            } else if ("BFDA".equals(actionLocKey)) {
                openChat(ctx, extras);
            } else if ("BPA".equals(actionLocKey)) {
                openChat(ctx, extras);
            } else if ("BVA".equals(actionLocKey)) {
                openChat(ctx, extras);
            } else if ("BMA".equals(actionLocKey)) {
                openChat(ctx, extras);
            } else if ("BNA".equals(actionLocKey)) {
                openChat(ctx, extras);
            }
            if ("PA".equals(actionLocKey)) {
                openChat(ctx, extras);
            } else if ("PDA".equals(actionLocKey)) {
                openChat(ctx, extras);
            } else if ("PCA".equals(actionLocKey)) {
                openChat(ctx, extras);
            } else if ("PAA".equals(actionLocKey)) {
                openChat(ctx, extras);
            }

            if ("TCRA".equals(actionLocKey)) {
                openTodo(ctx, extras);
            } else if ("TUPA".equals(actionLocKey)) {
                openTodo(ctx, extras);
            } else if ("TDLA".equals(actionLocKey)) {
                openTodo(ctx, extras);
            } else if ("TASA".equals(actionLocKey)) {
                openTodo(ctx, extras);
            } else if ("TDDA".equals(actionLocKey)) {
                openTodo(ctx, extras);
            } else if ("TCPA".equals(actionLocKey)) {
                openTodo(ctx, extras);
            } else if ("TCMA".equals(actionLocKey)) {
                openTodo(ctx, extras);
            } else if ("TATA".equals(actionLocKey)) {
                openTodo(ctx, extras);
            } else if ("TRMA".equals(actionLocKey)) {
                openTodo(ctx, extras);
            } else if ("TRPA".equals(actionLocKey)) {
                openTodo(ctx, extras);
            }
        }
    }

    private static void openTodo(Context ctx, Bundle b) {
        Logger.logDebug("MXNotificationHandler", "openTodo(), extras = " + b);
        String boardId = b.getString("id");
        if (!TextUtils.isEmpty(boardId))
            MXConversationActivity.openBinderTodo(ctx, boardId);
    }

    private static void openChat(Context ctx, Bundle b) {
        Logger.logDebug("MXNotificationHandler", "openChat(), " + b);
        String boardId = b.getString("board_id");
        if (!TextUtils.isEmpty(boardId))
            MXConversationActivity.openChatById(ctx, boardId);
    }

    private static void handleTia(Context ctx, Bundle args) {
        Logger.logDebug("MXNotificationHandler", "onTIA(), " + args);
        // Only the logged-out case leads to anything here: a logged-in user gets no dialog. Even
        // when logged out, the alert appears only when the context is an InviteDialogActivity.
        if (!ApplicationDelegate.isLoggedIn()) {
            if (ctx instanceof InviteDialogActivity) {
                ((InviteDialogActivity) ctx).showAlert(
                        R.string.Failed,
                        ApplicationDelegate
                                .getString(R.string.You_must_be_logged_in_to_Belrazo_to_accept_the_invitation),
                        args);
            }
        }
    }

    private static void handleCia(Context ctx, Bundle args) {
        Logger.logDebug("MXNotificationHandler", "onCIA(), " + args);
        if (!ApplicationDelegate.isLoggedIn()) {
            if (ctx instanceof InviteDialogActivity) {
                ((InviteDialogActivity) ctx).showAlert(
                        R.string.Failed,
                        ApplicationDelegate
                                .getString(R.string.You_must_be_logged_in_to_Belrazo_to_accept_the_invitation),
                        args);
            }
            return;
        }
        // A missing "isAppActive" flag reads as false, which selects event 158 instead of 210.
        boolean appOnResume = args.getBoolean("isAppActive");
        String boardId = args.getString("board_id");
        // The board id only decides whether an event is posted; neither event carries it.
        if (!TextUtils.isEmpty(boardId)) {
            if (appOnResume) {
                Event event = new Event(210);
                SharedInstances.getSharedInstance().post(event);
            } else {
                Event event = new Event(158);
                SharedInstances.getSharedInstance().post(event);
            }
        }
    }

    private static void handleBia(Context ctx, Bundle args) {
        Logger.logDebug("MXNotificationHandler", "onBIA(), " + args);
        if (!ApplicationDelegate.isLoggedIn()) {
            if (ctx instanceof InviteDialogActivity) {
                ((InviteDialogActivity) ctx).showAlert(
                        R.string.Failed,
                        ApplicationDelegate
                                .getString(R.string.You_must_be_logged_in_to_Belrazo_to_accept_the_invitation),
                        args);
            }
            return;
        }

        String binderName = args.getString("arg2");
        String boardId = args.getString("board_id");
        // The board id is first mapped to a sequence through OfflineRequestQueue and then looked
        // up in the library. If no board is found, no dialog is shown.
        BoardItem board = LibraryManager.getInstance().getBinderById(OfflineRequestQueue.getSequenceByKey(boardId));
        if (board != null) {
            // A board still in the invited state gets the action dialog with 111. Any other state
            // is reported as already accepted, with the name taken from the "arg2" extra.
            if (board.getType() == BinderTypes.BoardUserStatus.BOARD_INVITED) {
                if (ctx instanceof InviteDialogActivity) {
                    ((InviteDialogActivity) ctx).showAlertAction(111, args);
                }
            } else {
                if (ctx instanceof InviteDialogActivity) {
                    ((InviteDialogActivity) ctx).showAlert(
                            R.string.Accepted,
                            ApplicationDelegate.getFormattedString(
                                    R.string.You_already_accepted_the_Binder, binderName), args);
                }
            }
        }
    }

    private static void handleMia(Context ctx, Bundle args) {
        Logger.logDebug("MXNotificationHandler", "onMIA(), " + args);

        // Resetting the counter and removing pending what-1 messages lets this notification
        // replace any join still waiting from an earlier one.
        retryCount = 0;
        retryHandler.removeMessages(1);

        String key = args.getString("session_key");
        if (ApplicationDelegate.isOffline()) {
            // join later, once the app is back online
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = key;
            // The session key travels in msg.obj. After 10 seconds RetryHandler checks
            // connectivity and either joins or queues the message again.
            retryHandler.sendMessageDelayed(msg, 10 * DateUtils.SECOND_IN_MILLIS);
        } else {
            joinSession(key);
        }
    }

    private static void handleMva(Context ctx, Bundle args) {
        Logger.logDebug("MXNotificationHandler", "onMVA(), " + args);
        String boardId = args.getString("board_id");
        if (!TextUtils.isEmpty(boardId)) {
            String alert = args.getString("arg2");
            BoardItem board = MeetListViewModel.getInstance().findMeetById(boardId);
            // Only trial boards found in the meet list lead to a dialog. Other boards, and ids
            // with no match, are ignored.
            if (board != null && board.isTrialBoard()) {
                // show confirm action dialog
                if (board.getType() == BinderTypes.BoardUserStatus.BOARD_INVITED) {
                    if (ctx instanceof InviteDialogActivity) {
                        ((InviteDialogActivity) ctx).showAlertAction(112, args);
                    }
                } else {
                    if (ctx instanceof InviteDialogActivity) {
                        ((InviteDialogActivity) ctx).showAlert(
                                R.string.Done,
                                ApplicationDelegate.getFormattedString(
                                        R.string.You_already_accepted_the_meet_, alert), args);
                    }
                }
            }
        }
    }

    /**
     * Package-private so that RetryHandler can call it. Does nothing when the SDK has no meeting
     * session.
     */
    static void joinSession(String key) {
        MeetingSession session = ApplicationDelegate.getSdk().getMeetingSession();
        if (session == null) {
            return;
        }
        // join session
        session.initialize(null, new MeetBoardCallback(session));
        // handle sdk error code
        if (ErrorCodeUtil.isRetryableErrorCode(session.queryMeetBoard(key))) {
            session.cleanup();
            ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Join_Failed);
        }
    }

    private static boolean isNotificationIntent(Intent intent) {
        // Only the presence of the extra is checked, not its value.
        return intent != null && intent.hasExtra("is_notification");
    }

    // retry
    static int retryCount;
    /**
     * Created during class initialization with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that first initializes NotificationHandler. retryCount counts
     * offline checks since the last reset.
     */
    static Handler retryHandler = new RetryHandler();
}
