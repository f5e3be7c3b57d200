package com.belrazo.binder.board;

import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A model contains the data that relate to create a meet.
 *
*/
public class CreateMeetModel extends Observable {

	private static final String TAG = CreateMeetModel.class.getSimpleName();

	/**
	 * The singleton is created lazily without locking, so two threads calling getInstance at once
	 * may each build an instance.
	 */
	private static volatile CreateMeetModel instance = null;

	private ContactListModel contactList;

	private List<PageAssets> pendingItems;
	private BoardItem meet;

	private boolean initialized;

	/**
	 * The constructor initializes at once, so a fresh instance always has a non-null contact list.
	 */
	private CreateMeetModel() {
		Logger.logWarning(TAG, "UICreateMeetModel this" + this);
		initialize();
	}

	/**
	 * Release the instance of model.
	 */
	public static void release() {
		if (instance != null) {
			instance.setInitialized(false);
			instance.cleanup();
		}
		instance = null;
	}

	/**
	 * Get the instance of model.
	 *
	 * @return The instance of model.
	 */
	public static CreateMeetModel getInstance() {
		if (instance == null) {
			instance = new CreateMeetModel();
		}
		return instance;
	}

	/**
	 * Initialize model.
	 */
	public void initialize() {
		// Guarded by the flag so repeat calls keep the same contact list and its observers.
		if (!initialized) {
			setInitialized(true);
			contactList = ContactListModel.create();
			contactList.reset();
		}

	}

	/**
	 * Set the flag whether model is initialized.
	 *
	 * @param flag True or false.
	 */
	public void setInitialized(boolean flag) {
		initialized = flag;
	}

	/**
	 * Cleanup model.
	 */
	public void cleanup() {
		Logger.logWarning(TAG, "UICreateMeetModel cleanup this=" + this);
		if (pendingItems != null) {
			pendingItems.clear();
		}
		meet = null;
		if (contactList != null) {
			contactList.clearContacts();
		}
	}

	/**
	 * Get the contact list model which manage invitees of meet.
	 *
	 * @return ContactListModel.
	 */
	public ContactListModel getContactList() {
		return contactList;
	}

	/**
	 * Set the meet.
	 *
	 * @param meet The meet.
	 */
	public void setMeet(BoardItem meet) {
		this.meet = meet;
	}

	/**
	 * Get the contact list.
	 *
	 * @return The list of contact item.
	 */
	public List<ContactItem<?>> getContacts() {
		// Returns the live list held by the contact list model, not a copy, and null before
		// initialization.
		return contactList == null ? null : contactList.getContacts();
	}

	/**
	 * Add pending items.
	 *
	 * @param list The list of page assets.
	 */
	public void addPendingItems(List<PageAssets> list) {
		if (pendingItems == null) {
			pendingItems = new ArrayList<PageAssets>();
		}
		pendingItems.addAll(list);
	}

	/**
	 * Add observer to contact list model.
	 *
	 * @param observer The observer need be register.
	 */
	public void addContactListObserver(Observer observer) {
		// Calls made before initialization are silently ignored, so an observer added then is
		// never registered.
		if (contactList != null) {
			contactList.addObserver(observer);
		}
	}

	/**
	 * Remove observer register to contact list model.
	 *
	 * @param observer The observer need be remove.
	 */
	public void removeContactListObserver(Observer observer) {
		if (contactList != null) {
			contactList.deleteObserver(observer);
		}
	}

}
