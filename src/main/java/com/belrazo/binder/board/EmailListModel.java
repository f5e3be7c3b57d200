package com.belrazo.binder.board;

import java.util.List;

/**
*  The list model for manage email.
* 
*/
public class EmailListModel {

	private static volatile EmailListModel instance = null;

	private ContactListModel contactList;

	private boolean initialized;

	private EmailListModel() {
	}

	/**
	 * Get the instance of EmailListModel.
	 *
	 * @return The instance of EmailListModel.
	 */
	public static EmailListModel getInstance() {
		if (instance == null) {
			synchronized (EmailListModel.class) {
				if (instance == null) {
					instance = new EmailListModel();
				}
			}
		}
		return instance;
	}

	/**
	 * Get ContactListModel.
	 *
	 * @return The instance of ContactListModel.
	 */
	public ContactListModel getContactList() {
		if (!initialized) {
			initialize();
		}
		return contactList;
	}

	/**
	 * Initialize.
	 */
	public void initialize() {
		if (!initialized) {
			initialized = true;
			contactList = ContactListModel.create();
			contactList.reset();
		}
	}

	/**
	 * Get emails list from contact list model.
	 *
	 * @return The email list.
	 */
	public List<String> getEmails() {
		return contactList == null ? null : contactList.getContactEmails();
	}

}
