/*
 * Process-wide holder for the invite and profile callbacks and click listeners that the host app
 * registers and SDK code reads back. getInstance creates the single instance lazily with
 * double-checked locking. Each setter replaces the stored value, and each getter returns null
 * until its value is set.
 */
package com.belrazo.binder;

import android.view.View;

import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.sdk.InviteToMeetCallback;
import com.belrazo.binder.sdk.UserProfileCallback;

import java.util.List;

public class InviteManager {

    private static InviteManager instance = null;

    private InviteToChatCallback inviteToChatCallback;
    private InviteToMeetCallback inviteToMeetCallback;
    private UserProfileCallback userProfileCallback;
    private InviteListener inviteListener;
    private View.OnClickListener chatClickListener;
    private View.OnClickListener moreClickListener = null;

    /**
     * Receives the email addresses to invite.
     */
    public interface InviteListener {

        public void onInvite(List<String> emailList);
    }

    /**
     * Each call builds a fresh listener bound to the given source string.
     */
    private InviteListener createInviteListener(String requestFrom) {
        return new InviteRequestListener(this, requestFrom);
    }

    public static InviteManager getInstance() {
        if (instance == null) {
            synchronized (InviteManager.class) {
                if (instance == null) {
                    instance = new InviteManager();
                }
            }
        }
        return instance;
    }

    public InviteToChatCallback getInviteToChatCallback() {
        return inviteToChatCallback;
    }

    public void setInviteToChatCallback(InviteToChatCallback callback) {
        this.inviteToChatCallback = callback;
    }

    public InviteToMeetCallback getInviteToMeetCallback() {
        return inviteToMeetCallback;
    }

    public void setInviteToMeetCallback(InviteToMeetCallback callback) {
        this.inviteToMeetCallback = callback;
    }

    public View.OnClickListener getChatClickListener() {
        return chatClickListener;
    }

    public void setChatClickListener(View.OnClickListener clickListener) {
        this.chatClickListener = clickListener;
    }

    /**
     * Does nothing when no chat click listener is set.
     */
    public void dispatchChatClick(View v) {
        if (chatClickListener != null) {
            chatClickListener.onClick(v);
        }
    }

    public InviteListener getInviteListener() {
        return inviteListener;
    }

    /**
     * Replaces the invite listener; getInviteListener returns null until this has been called
     * once.
     */
    public void setRequestFrom(String requestFrom) {
        inviteListener = createInviteListener(requestFrom);
    }

    public UserProfileCallback getUserProfileCallback() {
        return userProfileCallback;
    }

    public void setUserProfileCallback(UserProfileCallback cb) {
        this.userProfileCallback = cb;
    }

    public void setMoreClickListener(View.OnClickListener clickListener) {
        this.moreClickListener = clickListener;
    }

    public View.OnClickListener getMoreClickListener() {
        return moreClickListener;
    }
}
