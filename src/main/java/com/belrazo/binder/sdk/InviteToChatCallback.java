package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Set by the host app to invite people into a binder chat itself instead of the SDK's invite
 * screen.
 */
public interface InviteToChatCallback {
    /**
     * @param binderID  the binder (chat) to invite into
     * @param extraData extra options, may be null
     */
    void onInviteToChat(String binderID, Bundle extraData);
}
