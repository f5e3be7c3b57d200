/*
 * Drives the right-hand action bar button of the invite and contact-picking screens. Both public
 * switch methods take the same integer mode: setActionBarButton picks the button's label, color
 * and visibility, and performAction runs what that mode does. Many actions end by finishing the
 * current stack activity through ActivityUtils, some after posting an Event through the shared
 * instance or after resetting or notifying a contact list model. A single lazily created instance
 * is handed out by getInstance, and the class keeps no other state.
 */
package com.belrazo.binder.member;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.ContactListModel;
import com.belrazo.binder.board.ContactValidationModel;
import com.belrazo.binder.board.CreateMeetModel;
import com.belrazo.binder.board.CreateBinderModel;
import com.belrazo.binder.board.EmailListModel;
import com.belrazo.binder.board.InviteToBinderModel;
import com.belrazo.binder.board.MeetSearchModel;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.contacts.ContactSourceFactory;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.widget.ActionBarView;
import com.belrazo.binder.widget.ProgressHud;

import java.util.ArrayList;
import java.util.List;

public class InviteMemberController {
    /**
     * Volatile, so a thread that sees a non-null instance without taking the lock also sees it
     * fully constructed.
     */
    private static volatile InviteMemberController instance = null;

    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from each creating one.
     */
    public static InviteMemberController getInstance() {
        // Double check locking pattern
        if (instance == null) {
            synchronized (InviteMemberController.class) { //Check for the second time.
                // if there is no instance available... create new one
                if (instance == null) {
                    instance = new InviteMemberController();
                }
            }
        }

        return instance;
    }

    /**
     * Modes 1 and 3 always show the button and ignore enable; mode 6 and any unlisted value leave
     * the bar unchanged.
     */
    public void setActionBarButton(ActionBarView actionBar, int which, boolean enable) {
        switch (which) {
            case 1:
                actionBar.showRightButton(R.string.Create);
                break;
            case 2:
                if (enable) {
                    actionBar.showRightButton(R.string.Create);
                } else {
                    actionBar.hideRightButton();
                }
                break;
            case 3:
                // Mode 3 sets the text color before showing the Start label, so the button appears
                // already colored.
                actionBar.setRightButtonTextColor(ApplicationDelegate
                        .getColor(R.color.belrazo_orange));
                actionBar.showRightButton(R.string.Start);
                break;
            case 4:
            // Modes 4, 10 and 11 share the Invite label here, though performAction gives 11 a
            // different action.
            case 10:
            case 11:
                if (enable) {
                    actionBar.showRightButton(R.string.Invite);
                } else {
                    actionBar.hideRightButton();
                }
                break;
            case 5:
                // Modes 5, 7 and 8 set the color even when enable is false and the button is
                // hidden.
                actionBar.setRightButtonTextColor(ApplicationDelegate
                        .getColor(R.color.belrazo_blue));
                if (enable) {
                    actionBar.showRightButton(R.string.Invite);
                } else {
                    actionBar.hideRightButton();
                }
                break;
            case 7:
                actionBar.setRightButtonTextColor(ApplicationDelegate
                        .getColor(R.color.belrazo_blue));
                if (enable) {
                    actionBar.showRightButton(R.string.Invite);
                } else {
                    actionBar.hideRightButton();
                }
                break;
            case 8:
                actionBar.setRightButtonTextColor(ApplicationDelegate
                        .getColor(R.color.belrazo_blue));
                if (enable) {
                    actionBar.showRightButton(R.string.Invite);
                } else {
                    actionBar.hideRightButton();
                }
                break;
            case 9:
                if (enable) {
                    actionBar.showRightButton(R.string.Send);
                } else {
                    actionBar.hideRightButton();
                }
                break;
            case 12:
                if (enable) {
                    actionBar.showRightButton(R.string.Next);
                } else {
                    actionBar.hideRightButton();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unlisted values, including any mode with no button in setActionBarButton, do nothing.
     */
    public void performAction(Activity activity, int which) {
        switch (which) {
            case 1:
                inviteToNewBinder2(activity);
                break;
            case 2:
                postEvent147AndFinish(activity);
                break;
            case 3:
                startLiveMeet(activity);
                break;
            case 4:
            case 10:
                resetAndFinish(activity);
                break;
            case 5:
                inviteLiveMeetContacts(activity);
                break;
            case 6:
                checkAndShowInvite(activity);
                break;
            case 7:
                clearPendingContacts(activity);
                break;
            case 8:
                finishContactSelection(activity);
                break;
            case 9:
                returnSelectedMembers(activity);
                break;
            case 11:
                postEvent211AndFinish(activity);
                break;
            case 12:
                openStackActivity(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Opens SelectBinderFragment in a new stack activity without finishing the current one.
     */
    private void openStackActivity(Activity activity) {
        ActivityUtils.startStackActivityWithFragmentClass(activity,
                MXStackActivity.class, SelectBinderFragment.class, null);
    }

    /**
     * The event is posted before finishing, so listeners hear it while this activity is still
     * closing.
     */
    private void postEvent211AndFinish(Activity activity) {
        Event event = new Event(211);
        SharedInstances.getSharedInstance().post(event);
        finishActivity(activity);
    }

    private void postEvent147AndFinish(Activity activity) {
        Event event = new Event(147);
        SharedInstances.getSharedInstance().post(event);
        finishActivity(activity);
    }

    /**
     * Public so callers can close the current stack screen without going through a mode.
     */
    public void finishActivity(Activity activity) {
        ActivityUtils.finishStackActivity(activity);
    }

    private void inviteToNewBinder2(Activity activity) {
        // Without a binder id, nothing is posted and the screen stays open.
        if (TextUtils.isEmpty(CreateBinderModel.getInstance().getBinderId())) {
            Logger.logError("InviteMemberController",
                    "inviteToNewBinder(), topic is empty");
            return;
        }

        // The event carries the new binder's id as its data.
        Event event = new Event(107);
        event.setData(CreateBinderModel.getInstance().getBinderId());
        SharedInstances.getSharedInstance().post(
                event);
        finishActivity(activity);
    }

    /**
     * Static and not finishing the caller; the call title is the _Meet string formatted with the
     * user's display name, and the listener opens the meet screen once it starts.
     */
    public static void startLiveMeet(Activity activity) {
        MeetManager.startCall(ApplicationDelegate.getFormattedString(R.string._Meet, UserProfileModel.getInstance().getDisplayName()), null, null, new MeetStartedListener(activity));
    }

    private void finishContactSelection(Activity activity) {
        // The source may be null, in which case the screen is only finished.
        ContactListModel source = ContactSourceFactory
                .forType(8);
        if (source != null) {
            source.notifyContactsCleared();
        }
        finishActivity(activity);
    }

    /**
     * Finishes the screen first, then sends invites only when a meet model exists and the contact
     * list is non-null.
     */
    private void inviteLiveMeetContacts(Activity activity) {
        finishActivity(activity);
        if (MeetManager.getMeetModel() != null) {
            List<ContactItem<?>> list = CreateMeetModel.getInstance().getContactList()
                    .getContacts();
            if (list != null) {
                List<String> alias = new ArrayList<>();
                List<String> contacts = new ArrayList<>();
                // Each contact goes to one list at most: a non-empty alias wins, otherwise a
                // non-empty email. A contact with alias a and email e is sent as alias a only; one
                // with neither is dropped.
                for (ContactItem<?> contactItem : list) {
                    if (contactItem != null) {
                        String itemAlias = contactItem.getAlias();
                        String itemContact = contactItem.getEmail();
                        if (!TextUtils.isEmpty(itemAlias)) {
                            alias.add(itemAlias);
                            continue;
                        }
                        if (!TextUtils.isEmpty(itemContact)) {
                            contacts.add(itemContact);
                        }
                    }

                }

                MeetManager.getMeetModel().inviteParticipants(
                        alias, contacts);
            }
        }
    }

    /**
     * Shows the progress HUD; when addContactsByEmail returns false the HUD is dismissed and the
     * screen closed, while on true both stay as they are here.
     */
    private void checkAndShowInvite(Activity activity) {
        ProgressHud.show(activity);

        if (!ContactValidationModel.getInstance().addContactsByEmail()) {
            ProgressHud.dismiss();
            finishActivity(activity);
            return;
        }
    }

    /**
     * Clears the invite list's selections before closing, so the next invite starts empty.
     */
    private void resetAndFinish(Activity activity) {
        InviteToBinderModel.getInstance().getContactList().reset();
        finishActivity(activity);
    }

    private void returnSelectedMembers(Activity activity) {
        List<String> selectedMembers = EmailListModel.getInstance()
                .getEmails();
        // Copied into an ArrayList because putStringArrayListExtra accepts only that type.
        ArrayList<String> memberEmails = new ArrayList<>(selectedMembers);

        Intent data = new Intent();
        // The emails go back under the key data with RESULT_OK.
        data.putStringArrayListExtra("data", memberEmails);
        setResultAndFinish(activity, Activity.RESULT_OK, data);
    }

    private void clearPendingContacts(Activity activity) {
        // The search list may be null; then the screen is only finished.
        ContactListModel source = MeetSearchModel.getInstance().getContactList();
        if (null != source)
            source.notifyContactsCleared();
        finishActivity(activity);
    }

    private void setResultAndFinish(Activity activity, int resultCode, Intent data) {
        ActivityUtils.finishWithResult(activity, resultCode, data);
    }
}
