package com.belrazo.binder.board;

import android.text.TextUtils;

import com.belrazo.binder.contacts.ContactItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * A model contains the data that relate to contact list.
 * 
*/
public class ContactListModel extends Observable {

	/**
	 * Null until reset is called, so methods that do not check for null throw before then.
	 */
	private List<ContactItem<?>> contacts;
	private List<String> emails;

	/**
	 * The emails list is created here and never replaced, so getEmails and clearEmails never see
	 * null.
	 */
	private ContactListModel() {
		emails = new ArrayList<String>();
	}

	/**
	 * Create a instance of ContactListModel.
	 *
	 * @return ContactListModel.
	 */
	public static ContactListModel create() {
		ContactListModel model = new ContactListModel();
		return model;
	}

	/**
	 * Reset the contact list data.
	 */
	public void reset() {
		contacts = new ArrayList<ContactItem<?>>();
	}

	/**
	 * Clear the contacts from the contact list.
	 */
	public void clearContacts() {
		if (contacts != null) {
			contacts.clear();
		}
	}

	/**
	 * Get the contact emails list.
	 *
	 * @return List<String>
	 */
	public List<String> getEmails() {
		return emails;
	}

	/**
	 * Remove all emails from the contact list.
	 */
	public void clearEmails() {
		emails.clear();
	}

	/**
	 * Get all aliases or emails of contacts in the contact list.
	 *
	 * @return List<String>
	 */
	public List<String> getContactEmails() {
		List<String> contactEmails = new ArrayList<String>();
		for (ContactItem<?> contact : contacts) {
			String alias = contact.getAliasOrName();
			if (!TextUtils.isEmpty(alias)) {
				contactEmails.add(alias);
			}
		}
		return contactEmails;
	}

	/**
	 * Get the contact list.
	 *
	 * @return List<ContactItem>
	 */
	public List<ContactItem<?>> getContacts() {
		return contacts;
	}

	/**
	 * Add a contact to the contact list, and set notify flag.
	 *
	 * @param contact A user determined by the user's profile.
	 */
	public void addContact(ContactItem<?> contact) {
		// Throws if reset has not run, unlike addContactSilently, which ignores that case.
		if (contact != null) {
			contacts.add(contact);
			super.setChanged();
			// Observers get event type 100 with the added contact.
			super.notifyObservers(new ContactListEvent(100, contact));
		}
	}

	/**
	 * Add a contact to the contact list without notifying to Observer when contact list has changed.
	 */
	public void addContactSilently(ContactItem<?> contact) {
		if (contact != null && contacts != null) {
			contacts.add(contact);
		}
	}

	/**
	 * Remove a contact from the contact list without notifying to Observer when contact list has
	 * changed.
	 */
	public void removeContactSilently(ContactItem<?> contact) {
		if (contact == null) {
			return;
		}

		if (contacts == null) {
			return;
		}

		// Removes only the first contact that matches by sameAs, so duplicates remain.
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).sameAs(contact)) {
				contacts.remove(i);
				break;
			}
		}

	}

	/**
	 * Remove a contact from the contact list, and set notify flag.
	 *
	 * @param contact A user determined by the user's profile.
	 */
	public void removeContact(ContactItem<?> contact) {
		// Observers are notified with type 101 even when no matching contact was found.
		if (contact != null) {
			removeContactSilently(contact);
			super.setChanged();
			super.notifyObservers(new ContactListEvent(101, contact));
		}
	}

	/**
	 * Notify added contacts to contact list observers.
	 */
	public void notifyContactsAdded() {
		// Sends one type-100 event per contact, so observers see each contact as newly added.
		if (contacts == null || contacts.size() == 0)
			return;
		for (ContactItem<?> contact : contacts) {
			super.setChanged();
			super.notifyObservers(new ContactListEvent(100, contact));
		}
	}

	/**
	 * Notify contact list cleared to contact list observers.
	 */
	public void notifyContactsCleared() {
		super.setChanged();
		super.notifyObservers(new ContactListEvent(102, null));
	}

	/**
	 * Add a list of contacts to the contact list.
	 */
	public void addContacts(List<ContactItem<?>> contacts) {
		if (null != contacts && !contacts.isEmpty() && null != this.contacts) {
			this.contacts.addAll(contacts);
		}
	}

	/**
	 * Find the user contact identified by email.
	 *
	 * @param email The address for user.
	 * @return The user contact determined by contact list.
	 */
	public ContactItem<?> findContactByEmail(String email) {
		if (contacts == null || contacts.isEmpty()) {
			return null;
		}

		for (ContactItem<?> contact : contacts) {
			Object value = contact.getValue();
			if (!(value instanceof com.belrazo.binder.board.ContactItem)) {
				continue;
			}

			com.belrazo.binder.board.ContactItem user = (com.belrazo.binder.board.ContactItem) value;

			if (!user.isReady()) {
				continue;
			}

			String userEmail = contact.getAliasOrName();

			if (TextUtils.equals(userEmail, email)) {
				return contact;
			}

		}

		return null;
	}

	/**
	 * Judge contact list is empty.
	 *
	 * @return True or false.
	 */
	public boolean isEmpty() {
		return contacts == null || contacts.isEmpty();
	}

	/**
	 * Event sent to observers; type 100 is added, 101 is removed, 102 is list cleared.
	 */
	public static class ContactListEvent {
		public int type;
		public ContactItem<?> contact;

		public ContactListEvent(int type, ContactItem<?> contact) {
			this.type = type;
			this.contact = contact;
		}
	}

}
