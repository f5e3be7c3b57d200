/*
 * Routes belrazo-scheme links to binder, meet and contact flows. handleIntent asks getUriAction to
 * classify the URI from its query parameters, then calls one handler per action. The join-meet,
 * join-binder, meet-schedule and digest-view flows check connectivity first. When offline they
 * show a progress HUD and post a delayed message to the shared SchemeMessageHandler, which later
 * calls the matching package-private *Directly method. All four flows share the static retryCount
 * and handler. Each entry point resets the counter, so starting a new flow while another is still
 * waiting restarts the shared retry budget.
 */
package com.belrazo.binder.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.board.MeetListViewModel;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.widget.ProgressHud;

import java.util.Map;

/*
 * Handles belrazo scheme URIs,
 * e.g. invitations to join a meet or a binder.
 */
public class BelrazoSchemeHandler {

    private static final String TAG = "BelrazoSchemeHandler";
    /**
     * Counts offline retries for whichever delayed message is pending; SchemeMessageHandler
     * increments it and gives up once it passes 3.
     */
    static int retryCount = 0;
    public enum SchemeAction {
        NONE,
        VIEW,
        JOIN_BINDER,
        JOIN_MEET,
        ADD_CONTACT,
        VIEW_FROM_DIGEST_EMAIL,
        MEET_SCHEDULE
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * so that thread must have one. The message codes are 0 join meet, 1 join binder, 2 meet
     * schedule and 3 digest view.
     */
    static Handler handler = new SchemeMessageHandler();

    public static void handleIntent(Context context, Intent intent) {
        if (intent == null) {
            Logger.logWarning(TAG, "process(), intent is empty");
            return;
        }
        // The checks in getUriAction run in a fixed order, so a URI that matches several actions
        // resolves to the first one that matches.
        SchemeAction action = getUriAction(intent);
        // NONE has no case here, so an unrecognized link does nothing. VIEW is recognized but only
        // breaks out.
        switch (action) {
            case VIEW:
                break;
            case JOIN_BINDER:
                handleJoinBinder(context, intent);
                break;
            case JOIN_MEET:
                handleJoinMeet(context, intent);
                break;
            case VIEW_FROM_DIGEST_EMAIL:
                handleDigestView(context, intent);
                break;
            case ADD_CONTACT:
                // Unlike the other actions, the contact flow has no offline retry and runs only
                // for a logged-in user.
                if (ApplicationDelegate.isLoggedIn()) {
                    openContactList(context, intent);
                }
                break;
            case MEET_SCHEDULE:
                handleMeetSchedule(context, intent);
                break;
        }
    }

    private static void handleMeetSchedule(Context context, Intent intent) {
	    // When offline, the context and intent ride in msg.obj as a two-element array in that
	    // order; SchemeMessageHandler casts them back by position after 10 000 ms.
	    retryCount = 0;
        if (ApplicationDelegate.isOffline()) {
            ProgressHud.show(context);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = new Object[] { context, intent };
            handler.sendMessageDelayed(msg, 10 * 1000);
        } else {
            meetScheduleDirectly(context, intent);
        }
    }

    static void meetScheduleDirectly(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            Logger.logError(TAG, "meetScheduleDirectly(), illegal parameters");
            return;
        }
        // The HUD is dismissed before the URI checks, so a HUD shown during an offline wait is
        // cleared even when the link then turns out to be unusable.
        ProgressHud.dismissAndRestoreOrientation();
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        final String boardid = uri.getQueryParameter("binderid");
        if (TextUtils.isEmpty(boardid)) {
            Logger.logWarning(TAG, "meetScheduleDirectly(), boardid is empty");
            return;
        }
        BoardItem boardItem = MeetListViewModel.getInstance().findMeetById(boardid);
        // Only trial boards go on. An owner of a meet that has not started starts it. Anyone joins
        // a started meet. A non-owner of an unstarted meet gets an alert.
        if (boardItem == null || !boardItem.isTrialBoard()) return;
        if (boardItem.isOwner() && !boardItem.isStarted()) {
            MeetManager.getInstance().startScheduledCall(boardItem, new MeetStartedListener(context));
        } else if (boardItem.isStarted()) {
            MeetManager.getInstance().joinScheduledCall(boardItem, new MeetScheduleJoinListener(context));
        } else {
            if (context instanceof MediaActivity) {
                ((MediaActivity)context).showAlert(R.string.Failed, ApplicationDelegate.getString(R.string.The_Meet_has_not_started));
            }
        }
    }

    private static void handleDigestView(Context context, Intent intent) {
	    retryCount = 0;
        if (ApplicationDelegate.isOffline()) {
            ProgressHud.show(context);
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = new Object[] { context, intent };
            handler.sendMessageDelayed(msg, 10 * 1000);
        } else {
            viewBinderDirectly(context, intent);
        }
    }

    static void viewBinderDirectly(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        ProgressHud.dismissAndRestoreOrientation();
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        // getUriAction sends a digest link here only when it has "binderid".
        final String binderId = uri.getQueryParameter("binderid");
        String targetEmail = uri.getQueryParameter("email");
        // The value from getSessionToken is compared with the link's email, ignoring case. The
        // mismatch alert is shown only when both are non-null and differ, so a link without
        // "email" skips the check.
        String myEmail = UserProfileModel.getInstance().getSessionToken();
        if (targetEmail != null && myEmail != null &&
                !targetEmail.equalsIgnoreCase(myEmail)) {
            if (context instanceof MediaActivity) {
                String msgFormat = ApplicationDelegate.getFormattedString(
                        R.string.The_invitation_was_sent_to_Log_in_as_to_accept_this_invitation,
                        targetEmail, targetEmail);
                ((MediaActivity)context).showAlert(R.string.Failed, msgFormat);
            }
            return;
        }

        // The binderid value is looked up with getBinderByName, and the binder opens only if that
        // lookup finds it.
        BoardItem boardItem = LibraryManager.getInstance().getBinderByName(binderId);
        if (boardItem != null) MXConversationActivity.openBinder(context, boardItem);
        else if (context instanceof MediaActivity) {
            ((MediaActivity)context).showAlert(R.string.Failed, ApplicationDelegate.getString(R.string.This_binder_is_not_in_your_binder_list));
        }
    }

    private static void openContactList(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        final String token = uri.getQueryParameter("token");

        final String myEmail = UserProfileModel.getInstance().getSessionToken();

        // The invitation token decides the target email, not a query parameter; a null parse
        // result ends the flow quietly.
        Map<String, String> tokenDetail = ApplicationDelegate.getSdk()
				.getDataManager()
				.parseInvitationToken(token);
		if (tokenDetail == null) {
			return;
		}
		String email = tokenDetail.get("email");

        Logger.logInfo(TAG, "openContactListWithToken(), email = " + email);

        // TextUtils.equals is null-safe and case-sensitive, so the event is posted only on an
        // exact match (or when both values are null).
        if (TextUtils.equals(myEmail, email)) {
            // the token belongs to the current user
            Event event = new Event(155);
            SharedInstances.getSharedInstance().post(event);
        }
    }

    private static void handleJoinBinder(Context context, Intent intent) {
	    retryCount = 0;
        if (ApplicationDelegate.isOffline()) {
            ProgressHud.show(context);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = new Object[] { context, intent };
            handler.sendMessageDelayed(msg, 10 * 1000);
        } else {
            joinBinderDirectly(context, intent);
        }
    }

    static void joinBinderDirectly(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.logError(TAG, "joinBinderDirectly(), illegal parameters");
            return;
        }
        ProgressHud.dismissAndRestoreOrientation();
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        final String token = uri.getQueryParameter("token");

		// The board id and the invited email both come from the parsed token. A missing token or
		// one that fails to parse returns before any alert.
		Map<String, String> tokenDetail = ApplicationDelegate.getSdk()
				.getDataManager()
				.parseInvitationToken(token);
		if (tokenDetail == null) {
			return;
		}
		final String boardid = tokenDetail.get("boardid");
		final String useremail = tokenDetail.get("email");
		Logger.logInfo(TAG, "joinBinder(), boardid = " + boardid);
		Logger.logInfo(TAG, "joinBinder(), useremail = " + useremail);

        //check if current session login user is the same with the token
        String myEmail = UserProfileModel.getInstance().getSessionToken();
        
        if (useremail != null && myEmail != null &&
                !useremail.equalsIgnoreCase(myEmail)) {
            if (context instanceof MediaActivity) {
                String msgFormat = ApplicationDelegate.getFormattedString(
                        R.string.The_invitation_was_sent_to_Log_in_as_to_accept_this_invitation,
                        useremail, useremail);
                ((MediaActivity)context).showAlert(R.string.Failed, msgFormat);
            }
            return;
        }

		// An invited membership asks the activity for a confirmation action carrying the intent.
		// Any other membership type shows "already accepted" with the binder name. No membership
		// shows a not-in-list alert.
		BoardItem boardItem = UserContactModel.getInstance().getMember(boardid);
		if (boardItem != null) {
			if (boardItem.getType() == BinderTypes.BoardUserStatus.BOARD_INVITED) {
				if (context instanceof MediaActivity) {
					((MediaActivity) context).showAlertAction(110, intent);
				}
			} else {
				if (context instanceof MediaActivity) {
				    String boardName = boardItem.getName();
				    String msgFormat = ApplicationDelegate.getFormattedString(
			                R.string.You_already_accepted_the_Binder, boardName);
					((MediaActivity)context).showAlert(R.string.Accepted, msgFormat, intent);
				}
			}
		} else if (context instanceof MediaActivity) {
			((MediaActivity) context).showAlert(R.string.Failed,
					ApplicationDelegate.getString(R.string.This_binder_is_not_in_your_binder_list));
		}
    }

    /**
     * Callers must pass a non-null intent, which handleIntent checks first. The checks run in
     * order. For example, "action=JOIN&sessioncode=42" has no token, so it skips JOIN_BINDER and
     * matches JOIN_MEET. "action=meetschedule&sessioncode=42" returns MEET_SCHEDULE because that
     * test comes first.
     */
    public static SchemeAction getUriAction(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return SchemeAction.NONE;
        }
        final String action = uri.getQueryParameter("action");
        Logger.logInfo(TAG, "getUriAction(), action = " + action);

        // view binder
        if ("view".equalsIgnoreCase(action) && !TextUtils.isEmpty(uri.getQueryParameter("token"))) {
            return SchemeAction.VIEW;
        }
        // join binder
        if ("join".equalsIgnoreCase(action) && !TextUtils.isEmpty(uri.getQueryParameter("token"))) {
            return SchemeAction.JOIN_BINDER;
        }
        // add contact
        if ("add_contact".equals(action) && !TextUtils.isEmpty(uri.getQueryParameter("token"))) {
            return SchemeAction.ADD_CONTACT;
        }
        //meet schedule
        if ("meetschedule".equals(action)) {
            return SchemeAction.MEET_SCHEDULE;
        }
        // join meet
        if (!TextUtils.isEmpty(uri.getQueryParameter("sessioncode"))) {
            return SchemeAction.JOIN_MEET;
        }
        //view binder from digest email
        if (!TextUtils.isEmpty(uri.getQueryParameter("binderid"))) {
            return SchemeAction.VIEW_FROM_DIGEST_EMAIL;
        }
        return SchemeAction.NONE;
    }

    private static void handleJoinMeet(Context context, Intent intent) {
	    retryCount = 0;
        if (ApplicationDelegate.isOffline()) {
            ProgressHud.show(context);
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = new Object[] { context, intent };
            handler.sendMessageDelayed(msg, 10 * 1000);
        } else {
            joinMeetDirectly(context, intent);
        }
    }

    static void joinMeetDirectly(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            Logger.logError(TAG, "joinMeetDirectly(), illegal parameters");
            return;
        }
        ProgressHud.dismissAndRestoreOrientation();
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        final String session_key = uri.getQueryParameter("sessioncode");
        Logger.logInfo(TAG, "joinMeet(), session_key = " + session_key);
        // Nothing here checks for an empty session code. getUriAction only routes here when
        // "sessioncode" is non-empty, but a retried intent is read again as is.
        MeetManager.getInstance().joinCallById(session_key, new JoinMeetListener(context));
    }
}
