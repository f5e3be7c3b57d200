package com.belrazo.binder.board;

import android.text.TextUtils;

import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A model contains the data that relate to inviting members to a binder.
 *
*/
public class InviteToBinderModel {

	private static InviteToBinderModel instance = null;

	/**
	 * The listener is not cleared anywhere here, so it stays set until replaced.
	 */
	private boolean initialized;
	private BoardBase2 listener;

	private ContactListModel contactList;

	private InviteToBinderModel() {
	}

	/**
	 * Get the instance of InviteToBinderModel.
	 *
	 * @return InviteToBinderModel.
	 */
	public static InviteToBinderModel getInstance() {
		if (instance == null) {
			synchronized (InviteToBinderModel.class) {
				if (instance == null) {
					instance = new InviteToBinderModel();
				}
			}
		}

		// Every access initializes on demand, so contactList is never null for callers of
		// getInstance.
		instance.ensureInitialized();

		return instance;
	}

	/**
	 * Set binder board interface to this model.
	 *
	 * @param listener The interface of binder board.
	 */
	public void setListener(BoardBase2 listener) {
		this.listener = listener;
	}

	private void ensureInitialized() {
		if (initialized) {
			return;
		}

		Logger.logInfo("UIInviteToBinderModel", "Not initialized");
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
	 * Initialize this model.
	 */
	public void initialize() {
		if (!initialized) {
			initialized = true;
			contactList = ContactListModel.create();
			contactList.reset();
		}
	}

	/**
	 * Invite members to binder board.
	 */
	public void inviteContacts() {
		List<?> items = contactList.getContacts();
		if (items != null) {
			List<String> userKeys = new ArrayList<String>();
			List<String> emails = new ArrayList<String>();
			for (Object obj : items) {
				if (obj == null) {
					continue;
				}

				ContactItem<?> item = (ContactItem<?>) obj;
				String userKey = item.getAliasOrName();
				String email = item.getEmail();
				// A name wins over an email; a contact with neither is dropped without notice.
				if (!TextUtils.isEmpty(userKey)) {
					userKeys.add(userKey);
				} else if (!TextUtils.isEmpty(email)) {
					emails.add(email);
				}
			}

			if (null != listener) {
				listener.inviteMembersWithEmails(userKeys, emails, BinderTypes.BoardAccessLevel.BOARD_READ_WRITE,
						null, false);
			}
		}
	}

	/**
	 * Send invite to the given names and emails.
	 *
	 * @param boardId The id of binder.
	 * @param names The name list of contacts.
	 * @param emails The email list of contacts.
	 * @return The result of the invite, or 500 when there is no board or the binder does not match.
	 */
	public int sendInvite(String boardId, List<String> names, List<String> emails) {

		if (listener == null || !TextUtils.equals(boardId, listener.getBoardId())) {
			return 500;
		}

		return listener.inviteMembersExtended(emails, null, names, null, false, BinderTypes.BoardAccessLevel.BOARD_READ_WRITE);
	}

}
