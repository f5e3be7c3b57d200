package com.belrazo.binder.board;

import java.util.List;

/**
 *  A Model for verify valid contacts when user input multiple contacts.
 *
 */
public class ContactValidationModel {

	private static volatile ContactValidationModel instance = null;

	private boolean initialized;
	private ContactListModel contactList;

	private ContactValidationModel() {
	}
	
	/**
	 * Created lazily without locking, unlike the double-checked singletons here.
	 */
	public static ContactValidationModel getInstance() {
		if (instance == null) {
			instance = new ContactValidationModel();
		}
		return instance;
	}
	
	public ContactListModel getContactList() {
		if (!initialized) { 
			initialize();
		}
		return contactList;
	}

	public void initialize() {
		if (!initialized) {
			initialized = true;
			contactList = ContactListModel.create();
			contactList.reset();
		}
	}

	/**
	 * Adds the contact list's emails as contacts.
	 *
	 * @return false when the list has no emails.
	 */
	public boolean addContactsByEmail() {
		List<String> emails = getContactList().getContactEmails();
		return emails == null ? false : UserContactModel.getInstance().addContacts(emails, null);
	}

}
