/*
 * Keeps a single lazily created ContactsManager that holds contact lists, the column sets for
 * phone and contact queries, a loaded flag and a sync task reference. getInstance() creates it on
 * first use, and reset() clears the loaded flag and drops the sync task.
 */
package com.belrazo.binder.contacts;

import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belrazo.binder.board.ContactRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * A manager to manage the contacts list
 */
public class ContactsManager {

    /**
     * Must stay volatile so the double-checked locking in getInstance() never hands out a partly
     * built instance.
     */
    private static volatile ContactsManager instance = null;

    private static final String[] phoneProjection = new String[]{
            Phone._ID,
            Phone.DISPLAY_NAME,
            Phone.TYPE,
            Phone.NUMBER,
            Phone.CONTACT_ID
    };

    private static final String[] contactsProjection = new String[]{
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
            ContactsContract.Contacts._ID
    };

    private List<ContactItem<String>> contacts = new ArrayList<ContactItem<String>>();

    private List<ContactItem<String>> pendingContacts = new ArrayList<ContactItem<String>>();

    private ContactsManager() {

    }

    private Object lock = new Object();

    private boolean loaded;

    private ContactRepository syncTask;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ContactsManager getInstance() {
        if (instance == null) {
            synchronized (ContactsManager.class) {
                if (instance == null) {
                    instance = new ContactsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Leaves the contacts and pendingContacts lists untouched.
     */
    public void reset() {
        loaded = false;
        syncTask = null;

    }

}
