/*
 * Holds the state of one create-binder flow in a process-wide singleton: the chosen id, name,
 * template category and a contact selection. getInstance initializes the shared instance whenever
 * needed, so after cleanup the next caller gets fresh state. createBinder hands the id to the
 * library controller. Once the board exists, onBinderCreated applies the name and
 * createBinderWithContacts adds the selected contacts with read-write access, then empties the
 * selection.
 */
package com.belrazo.binder.board;

import android.text.TextUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.UserState;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for UI create binder workflow.
 */
public class CreateBinderModel {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CreateBinderModel instance;
    private ContactListModel contactSelection;
    private Category template;
    private String binderId;
    private String binderName;
    private boolean loading;
    private boolean initialized;
    private boolean created;
    private BinderCallback callback;

    /**
     * Chooses which controller call createBinder makes: 1 picks deleteById, and any other value
     * picks renameEntryById.
     */
    private int mode = 0;

    private CreateBinderModel() {
    }

    public static CreateBinderModel getInstance() {
        if (instance == null) {
            synchronized (CreateBinderModel.class) {
                if (instance == null) {
                    instance = new CreateBinderModel();
                }
            }
        }
        // Runs on every call and outside the lock, so a caller after cleanup triggers a fresh
        // initialize.
        instance.ensureInitialized();
        return instance;
    }

    public ContactListModel getContacts() {
        return contactSelection;
    }


    /**
     * Repeated calls do nothing until cleanup clears the flag; each real run creates and resets a
     * new contact selection.
     */
    public void initialize() {
        if (initialized) {
            Logger.logInfo("UICreateBinderModel", "initialize(), already been initialized");
            return;
        }
        Logger.logInfo("UICreateBinderModel", "initialize()");
        initialized = true;
        binderId = null;
        binderName = null;
        template = null;
        created = false;
        loading = false;
        contactSelection = ContactListModel.create();
        contactSelection.reset();
    }

    /**
     * Does not reset created or loading itself, but initialize does, and the next getInstance runs
     * it.
     */
    public void cleanup() {
        Logger.logInfo("UICreateBinderModel", "cleanup()");
        initialized = false;
        if (contactSelection != null) {
            contactSelection.clearContacts();
            contactSelection = null;
        }
        binderId = null;
        binderName = null;
        template = null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns 500 when the id is empty, the user is not online, or there is no controller;
     * otherwise it returns the controller's result unchanged. The callback is stored only after
     * the first two checks pass.
     */
    public int createBinder(BinderCallback callback) {
        // validate id
        if (TextUtils.isEmpty(binderId)) {
            return 500;
        }
        // check user state
        if (ApplicationDelegate.getSdk().getUserState() != UserState.USER_STATE_ONLINE) {
            return 500;
        }
        // start creation
        this.callback = callback;
        AbstractResourceStore store = LibraryManager.getInstance().getController();
        if (store == null) {
            return 500;
        }
        if (mode == 1) {
            return store.deleteById(binderId);
        } else {
            return store.renameEntryById(binderId, "com.belrazo.binder.createBinder");
        }
    }

    public void onBinderCreated(BoardItem board) {
        if (!TextUtils.isEmpty(binderName)) {
            AbstractResourceStore store = LibraryManager.getInstance().getController();
            if (store != null) {
                store.setEntryLabel(board, binderName);
            }
        }
    }

    /**
     * Contacts with an alias or name go into the id list, and the email is used only when that is
     * empty; contacts with neither are dropped. Example: one contact with both an alias and an
     * email plus one with only an email give one id and one email. The selection is cleared even
     * when the list is null or there is no controller.
     */
    public void createBinderWithContacts(BoardItem board) {
        if (contactSelection == null) {
            return;
        }
        final List<ContactItem<?>> contacts = contactSelection.getContacts();
        if (contacts != null) {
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
            AbstractResourceStore store = LibraryManager.getInstance().getController();
            if (store != null) {
                store.createEntry(board, BinderTypes.BoardAccessLevel.BOARD_READ_WRITE, ids, emails, false, null);
            }
        }
        contactSelection.clearContacts();
    }

    public String getBinderId() {
        return binderId;
    }

    public void setBinderId(String name) {
        this.binderId = name;
    }

    public void setBinderName(String name) {
        this.binderName = name;
    }

    public Category getTemplate() {
        // While no template is set, this falls back to the library's default category.
        return template == null ? LibraryManager.getInstance().getDefaultCategory() : template;
    }

    private void ensureInitialized() {
        if (!initialized) {
            Logger.logInfo("UICreateBinderModel", "Not initialized");
            initialize();
        }
    }

    public interface BinderCallback {

    }

}
