/*
 * Process-wide singleton for a create-chat flow. It holds a contact selection, turns it into a
 * chat invitation or into one-by-one contact additions, and counts the successes and failures that
 * callers report. getInstance initializes the shared instance on first use.
 */
package com.belrazo.binder.board;

import android.text.TextUtils;

import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * UI model for UI create chat workflow.
 */
public class CreateChatModel {

    private static volatile CreateChatModel instance;
    private ContactListModel contactSelection;
    /**
     * Raised by callers through increaseSuccess and increaseFailure; initialize does not reset
     * either counter.
     */
    private int successCount;
    private int failureCount;
    private boolean initialized;

    private CreateChatModel() {
    }

    public static CreateChatModel getInstance() {
        if (instance == null) {
            synchronized (CreateChatModel.class) {
                if (instance == null) {
                    instance = new CreateChatModel();
                }
            }
        }
        instance.ensureInitialized();
        return instance;
    }

    public ContactListModel getContacts() {
        return contactSelection;
    }

    public void initialize() {
        if (initialized) {
            return;
        }
        Logger.logInfo("UICreateChatModel", "initialize()");
        initialized = true;
        contactSelection = ContactListModel.create();
        contactSelection.reset();
    }

    /**
     * Returns 500 when there is no selection or no contact list; otherwise it starts a chat and
     * returns 10000. A contact's alias or name goes into the id list, its email only when that is
     * empty, and contacts with neither are dropped.
     */
    public int sendInvites() {
        if (contactSelection == null) {
            return 500;
        }
        final List<ContactItem<?>> contacts = contactSelection.getContacts();
        if (contacts == null) {
            return 500;
        }
        List<String> ids = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        for (ContactItem c : contacts) {
            if (c == null) {
                continue;
            }
            String id = c.getAliasOrName();
            String email = c.getEmail();
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            } else if (!TextUtils.isEmpty(email)) {
                emails.add(email);
            }
        }
        UserContactModel.startChat(ids, emails, null);
        return 10000;
    }

    public void inviteAndClear() {
        if (contactSelection == null) {
            return;
        }
        final List<ContactItem<?>> contacts = contactSelection.getContacts();
        if (contacts == null) {
            return;
        }
        // Removes every element through the iterator as it goes, including null or nameless ones,
        // so the list is empty afterwards. Only contacts with an alias or name are added, and the
        // list from getContacts must support removal.
        for (Iterator<ContactItem<?>> it = contacts.iterator(); it.hasNext(); ) {
            ContactItem c = it.next();
            if (c != null && !TextUtils.isEmpty(c.getAliasOrName())) {
                UserContactModel.getInstance().addContactWithEmail(c.getAliasOrName(), "invite_contacts");
            }
            it.remove();
        }
    }

    public void increaseSuccess() {
        successCount++;
        Logger.logVerbose("UICreateChatModel", "increaseSuccess(), Success: " + successCount);
    }

    public void increaseFailure() {
        failureCount++;
        Logger.logVerbose("UICreateChatModel", "increaseFailure(), failures: " + failureCount);
    }

    /**
     * True only when the selection is empty and no failure has been counted; successCount plays no
     * part.
     */
    public boolean isAllSucceeded() {
        return isReady() && failureCount == 0;
    }

    /**
     * False when there is no selection at all; an empty selection counts as ready.
     */
    public boolean isReady() {
        return contactSelection != null && contactSelection.isEmpty();
    }

    private void ensureInitialized() {
        if (!initialized) {
            Logger.logInfo("UICreateChatModel", "Not initialized");
            initialize();
        }
    }

}
