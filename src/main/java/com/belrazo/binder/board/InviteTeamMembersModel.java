package com.belrazo.binder.board;

import android.text.TextUtils;

import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * A model contains the data that relate to invite team members.
 * 
*/
public class InviteTeamMembersModel extends Observable {

	/**
	 * Not volatile, so the double-checked locking below does not guarantee other threads see a
	 * fully built instance.
	 */
	private static InviteTeamMembersModel instance = null;

	private boolean initialized;

	private ContactListModel contactList;

	/**
	 * Get the instance of InviteTeamMembersModel.
	 *
	 * @return InviteTeamMembersModel.
	 */
	public static InviteTeamMembersModel getInstance() {
		if (instance == null) {
			synchronized (InviteTeamMembersModel.class) {
				if (instance == null) {
					instance = new InviteTeamMembersModel();
				}
			}
		}

		// Every access initializes on demand, so getContactList on a returned instance is never
		// null.
		instance.ensureInitialized();

		return instance;
	}

	/**
	 * Initialize this model.
	 */
	public void initialize() {
		if (!initialized) {
			initialized = true;
			contactList = ContactListModel.create();
			contactList.reset();
		}
	}

	private void ensureInitialized() {
		if (initialized) {
			return;
		}

		Logger.logInfo("UIInviteTeamMembersModel", "Not initialized");
		initialize();
	}

	/**
	 * Get the ContactListModel object which manages the user selected contacts.
	 *
	 * @return The instance of ContactListModel.
	 */
	public ContactListModel getContactList() {
		return contactList;
	}

	/**
	 * Invite team member.
	 *
	 * @param teams The teams the selected contacts are invited to.
	 */
	public void inviteMembers(List<BoardItem> teams) {
		if (teams == null || teams.isEmpty()) {
			return;
		}

		List<String> names = new ArrayList<String>();
		List<String> emails = new ArrayList<String>();

		if (contactList != null) {
			List<?> items = contactList.getContacts();

			if (items != null) {
				for (Object obj : items) {
					if (obj == null) {
						continue;
					}

					ContactItem<?> item = (ContactItem<?>) obj;
					String userKey = item.getAliasOrName();
					String email = item.getEmail();
					// A contact with an alias or name is invited by it alone; its email is used
					// only when the name is empty, and contacts with neither are skipped.
					if (!TextUtils.isEmpty(userKey)) {
						names.add(userKey);
					} else if (!TextUtils.isEmpty(email)) {
						emails.add(email);
					}
				}
			}

			for (BoardItem team : teams) {
				LibraryManager.getInstance().setBinderPermissions(team, names, emails);
			}
		}

	}

}
