package com.belrazo.binder.board;

import android.os.Handler;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.contacts.ContactItem;

import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A model contains the data that relate to the meet search.
 * 
*/
public class MeetSearchModel extends Observable {

	private static volatile MeetSearchModel instance = null;

	private boolean initialized;

	/**
	 * Package-private so the search callback can read the contacts directly.
	 */
	ContactListModel contactList;

	private String keyword;
	private Date startDate;
	private Date endDate;
	private String binderId;

	private BoardItem selectedMeet;
	private BoardItem secondaryMeet;

	private boolean openMeetList;

	/**
	 * Initialization runs in the constructor, so contactList is set for every instance.
	 */
	private MeetSearchModel() {
		initialize();
	}

	/**
	* Get the instance of MeetSearchModel.
	*
	* @return MeetSearchModel.
	*/
	public static MeetSearchModel getInstance() {
		if (instance == null) {
			synchronized (MeetSearchModel.class) {
				if (instance == null) {
					instance = new MeetSearchModel();
				}
			}
		}
		return instance;
	}

	/**
	 * Get ContactListModel which manage contact list.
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
	 * Reset the contact list and related data, like keyword, start date and etc.
	 */
	public void reset() {
		if (contactList != null) {
			contactList.clearContacts();
		}
		startDate = null;
		endDate = null;
		selectedMeet = null;
		secondaryMeet = null;
		binderId = null;
		keyword = null;
	}


	/**
	 * Add a list of contacts to the contact list.
	 *
	 * @param contacts The list of ContactItem.
	 */
	public void addContacts(List<ContactItem<?>> contacts) {
		if (contactList != null) {
			contactList.addContacts(contacts);
		}
	}

	/**
	 * Replace contacts in contact list.
	 *
	 * @param contacts The list of ContactItem.
	 */
	public void replaceContacts(List<ContactItem<?>> contacts) {
		if (contactList != null) {
			contactList.clearContacts();
			contactList.addContacts(contacts);
		}
	}

	/**
	 * Search for meets data according to various conditions.
	 */
	public void search() {
		MeetingController meetList = new DefaultMeetingController(ApplicationDelegate.getSdk());
		MeetingListener2 listener = new MeetSearchCallback(this, meetList);
		meetList.setListener(listener);

		// Without both dates nothing is requested and no callback ever fires, so the controller is
		// never cleaned up.
		if (startDate != null && endDate != null) {
			meetList.scheduleMeet(keyword, startDate.getTime(), endDate.getTime(), selectedMeet, binderId);
		}
	}

	/**
	 * Set keyword for search.
	 *
	 * @param keyword The keyword determined by user input text.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 *  Get start date of search.
	 *
	 * @return Date.
	 */
	public Date getStartDate() {
		return startDate;
	}


	/**
	 * Set start date of search.
	 *
	 * @param date The start date determined by date picker dialog.
	 */
	public void setStartDate(Date date) {
		this.startDate = date;
	}

	/**
	 *  Get end date of search.
	 *
	 * @return Date.
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Set end date of search.
	 *
	 * @param date The end date determined by date picker dialog.
	 */
	public void setEndDate(Date date) {
		this.endDate = date;
	}

	/**
	 * Get the selected meet.
	 *
	 * @return BoardItem.
	 */
	public BoardItem getSelectedMeet() {
		return selectedMeet;
	}

	/**
	 * Set a BoardItem type Meet for search conditions.
	 *
	 * @param meet A searched meet.
	 */
	public void setSelectedMeet(BoardItem meet) {
		if (this.selectedMeet != meet) {
			this.selectedMeet = meet;
			super.setChanged();
			// Event type 0 carries the newly selected meet, which may be null.
			super.notifyObservers(new MeetChangeEvent(0, meet));
		}
	}

	/**
	 * Get the secondary meet.
	 *
	 * @return BoardItem.
	 */
	public BoardItem getSecondaryMeet() {
		return secondaryMeet;
	}

	/**
	 * Set a BoardItem type meet for search conditions, which it is different with primary meet.
	 *
	 * @param meet A searched meet.
	 */
	public void setSecondaryMeet(BoardItem meet) {
		this.secondaryMeet = meet;
	}

	/**
	 * Set ID of binder.
	 *
	 * @param binderId The ID of binder.
	 */
	public void setBinderId(String binderId) {
		this.binderId = binderId;
	}

	/**
	 *  Whether open meet list.
	 *
	 * @return True or false.
	 */
	public boolean isOpenMeetList() {
		return openMeetList;
	}

	/**
	 * Set the flag of open meet list.
	 *
	 * @param openMeetList True or false.
	 */
	public void setOpenMeetList(boolean openMeetList) {
		this.openMeetList = openMeetList;
	}

	/**
	 * Register an observer to a contact list.
	 *
	 * @param observer The observer need be registered.
	 */
	public void addSearchObserver(Observer observer) {
		if (contactList != null) {
			contactList.addObserver(observer);
		}
	}

	/**
	 * Remove an observer to a contact list.
	 *
	 * @param observer The observer need be removed.
	 */
	public void removeSearchObserver(Observer observer) {
		if (contactList != null) {
			contactList.deleteObserver(observer);
		}
	}

	/**
	 * Define MeetChangeEvent.
	 */
	public static class MeetChangeEvent {
		private int type;
		private Object data;

		public MeetChangeEvent(int type, Object data) {
			this.type = type;
			this.data = data;
		}
	}

	/**
	 * Created at construction, binding to the looper of the thread that first builds the model.
	 */
	Handler handler = new Handler();

}
