/*
 * Collects a meet's topic, start, end, agenda, attendees and calendar choice, writes them into the
 * shared MeetSearchModel and closes. onCreate seeds the model with default times and, for schedule
 * type 1, loads the current contact list into the attendee adapter; onViewCreated then builds the
 * attendee views, the topic and date cells and the calendar switch, and fills the cells from the
 * model. Small listener classes forward attendee taps, menu picks, date changes and contact-list
 * events back into this fragment. On submit, schedule type 1 starts the model's search directly,
 * while other types post event 172 so MeetListFragment runs the search.
 */
package com.belrazo.binder.calendar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.ContactListModel;
import com.belrazo.binder.board.MeetSearchModel;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.contacts.ContactSourceFactory;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.member.MXInviteActivity;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.FlowLayout;
import com.belrazo.binder.widget.uitableview.listener.CellClickListener;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.view.TableCellDateView;
import com.belrazo.binder.widget.uitableview.view.TableCellEditView;
import com.belrazo.binder.widget.uitableview.view.TableCellSwitchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ScheduleMeetFragment extends BaseDialogHostFragment
		implements View.OnClickListener, ActionBarConfigurerProvider, CellClickListener, Observer {
	protected LinearLayout topLayout;
	private LinearLayout topLayout2;
	protected LinearLayout bottomLayout;
	protected FlowLayout attendeesGroup;
	/**
	 * One listener shared by every attendee view; it forwards to onAttendeeClick.
	 */
	private View.OnClickListener attendeeClickListener = new AttendeeClickListener(this);
	/**
	 * Holds the attendees in display order; attendeesGroup has one child view per adapter
	 * position.
	 */
	protected InvitedMemberAdapter attendeesAdapter;
	/**
	 * Registered as a search observer in onCreate and removed in onDestroy; it calls
	 * refreshAttendees.
	 */
	private Observer contactsObserver = new ContactsObserver(this);
	protected TableCellEditView topicView;
	protected TableCellDateView startView;
	protected TableCellDateView endView;
	protected EditText agendaEdit;
	protected TableCellSwitchView calendarView;

	/**
	 * Read from the schedule_type argument and left at 0 when there are no arguments. Type 1 loads
	 * the existing contacts and submits by searching directly; any other value clears the contacts
	 * on a fresh start and posts event 172 on submit.
	 */
	private int scheduleType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			scheduleType = getArguments().getInt("schedule_type");
		}

		MeetSearchModel.getInstance().initialize();
		// Both observers added here are removed in onDestroy; update on this fragment does nothing
		// with its notifications.
		MeetSearchModel.getInstance().addSearchObserver(contactsObserver);
		MeetSearchModel.getInstance().addObserver(this);

		attendeesAdapter = new InvitedMemberAdapter(ApplicationDelegate.getContext());
		// Restore the contacts of the current contact list, if any.
		ContactListModel contactList = MeetSearchModel.getInstance().getContactList();
		if (contactList != null) {
			if (scheduleType == 1) {
				List<ContactItem<?>> contacts = contactList.getContacts();
				if ((contacts != null) && !contacts.isEmpty()) {
					attendeesAdapter.addAll(contacts);
					attendeesAdapter.sortItems();
				}
			} else {
				// Clear any preloaded contacts if we are not restoring from a previous
				// instance.
				if (savedInstanceState == null) {
					contactList.clearContacts();
				}
			}
		}

		// Initialize the default meet time.
		initDefaultTimes();
	}

	private String getInputTopic() {
		String topic = null;
		if (getArguments() != null) {
			topic = getArguments().getString("input_topic", null);
		}
		return topic;
	}

	/**
	 * Rounds the current time up to the next half hour, keeping seconds and milliseconds: 10:10
	 * becomes 10:30, 10:45 becomes 11:00, and an exact 10:30 moves on to 11:00 because minute 30
	 * takes the second branch. The end is one hour later, and both go into the model for
	 * populateFields to read back.
	 */
	private void initDefaultTimes() {
		Calendar c = Calendar.getInstance();
		// Set the default start time to the next half hour.
		int minute = c.get(Calendar.MINUTE);
		if (minute < 30) {
			c.add(Calendar.MINUTE, 30 - minute);
		} else {
			c.add(Calendar.MINUTE, 60 - minute);
		}
		Date startDate = c.getTime();
		MeetSearchModel.getInstance().setStartDate(startDate);
		// Default duration to one hour.
		c.add(Calendar.HOUR_OF_DAY, 1);
		Date endDate = c.getTime();
		MeetSearchModel.getInstance().setEndDate(endDate);
		// Select the secondary meet if one was provided.
		BoardItem meet = MeetSearchModel.getInstance().getSecondaryMeet();
		if (meet != null) {
			MeetSearchModel.getInstance().setSelectedMeet(meet);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_schedule_meet, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Initialize the rows.
		topLayout = (LinearLayout) view.findViewById(R.id.top);
		topLayout2 = (LinearLayout) view.findViewById(R.id.top2);
		bottomLayout = (LinearLayout) view.findViewById(R.id.bottom);
		attendeesGroup = (FlowLayout) view.findViewById(R.id.attendees_group);
		attendeesGroup.setVisibility(View.VISIBLE);
		agendaEdit = (EditText) view.findViewById(R.id.tv_agenda);
		// Add a view for each attendee.
		addAttendeeViews();

		// The rows must come after the layouts are found, and populateFields inside addRows needs
		// the cells to exist because its setters ignore null views.
		addRows();
		addCalendarView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clean up.
		MeetSearchModel.getInstance().deleteObserver(this);
		MeetSearchModel.getInstance().removeSearchObserver(contactsObserver);
		MeetSearchModel.getInstance().setSelectedMeet(null);
	}

	protected void addAttendeeViews() {
		if (attendeesAdapter != null) {
			int count = attendeesAdapter.getCount();
			for (int i = 0; i < count; i++) {
				addAttendeeView(i);
			}
		}
	}

	/**
	 * Out-of-range indexes are ignored. Each view is inserted at its adapter position, so calling
	 * this in ascending order keeps the group and adapter aligned.
	 */
	protected void addAttendeeView(int index) {
		// Add the attendee views.
		if (attendeesAdapter != null) {
			int count = attendeesAdapter.getCount();
			if ((index >= 0) && (index < count)) {
				View view = attendeesAdapter.getView(index, null, attendeesGroup);
				view.setOnClickListener(attendeeClickListener);
				attendeesGroup.addView(view, index);
			}
		}
	}

	protected void addTopicView(int section) {
		// The topic cell is appended after any children already in the top layout.
		IndexPath indexPath = new IndexPath(0, 0, 0, 2, section);
		// Subject.
		topicView = new TableCellEditView(this.getActivity(), indexPath);
		topicView.setTitle(R.string.Meet_Topic);
		int index = topLayout.getChildCount();
		topLayout.addView(topicView, index);
	}

	protected void addStartEndViews() {
		IndexPath indexPath = new IndexPath(0, 2, 0, 3, 2);
		// Start.
		startView = new TableCellDateView(this.getActivity(), indexPath);
		// Changing the start date or time moves the end to one hour after the start; changing the
		// end date moves the start to one hour before the end.
		startView.setOnDateSetListener(new StartDateListener(this));
		startView.setOnTimeSetListener(new StartTimeListener(this));
		startView.setTitle(R.string.Starts);
		int index = topLayout2.getChildCount();
		topLayout2.addView(startView, index);

		indexPath = new IndexPath(0, 2, 1, 3, 2);
		// End.
		endView = new TableCellDateView(this.getActivity(), indexPath);
		endView.setOnDateSetListener(new EndDateListener(this));
		endView.setOnTimeSetListener(new EndTimeListener(this));
		endView.setTitle(ApplicationDelegate.getString(R.string.Ends));
		index = topLayout2.getChildCount();
		topLayout2.addView(endView, index);
	}

	/**
	 * StartDateListener calls this after it has moved the end.
	 */
	protected void onSetupFinished() {
		// Hook for subclasses, called after the start date is set.
	}

	protected void addRows() {
		int section = 1;
		// Topic.
		addTopicView(section);
		// Start and end views.
		addStartEndViews();
		// Prepopulate all fields that have been initialized.
		populateFields();
	}

	protected void addCalendarView() {
		int section = 1;
		IndexPath indexPath = new IndexPath(0, 1, 0, 2, section);
		// Add to calendar.
		calendarView = new TableCellSwitchView(this.getActivity(), indexPath);
		// Starts switched on; its state becomes the model's open-meet-list flag on submit.
		calendarView.setStateOn(true);
		calendarView.setTitle(R.string.Add_to_calendar);
		bottomLayout.addView(calendarView);
		// Display the bottom layout.
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The topic comes from the input_topic argument, or from getDefaultTitle when that is missing
	 * or empty. Start and end come from the model, seeded by initDefaultTimes, and each is skipped
	 * when null.
	 */
	protected void populateFields() {
		// Set the topic for the meet.
		String topic = getInputTopic();
		// If we were not provided with a topic use the default.
		if (TextUtils.isEmpty(topic)) {
			topic = getDefaultTitle();
		}
		setTopic(topic);
		// Set the start time if initialized.
		Date startDate = MeetSearchModel.getInstance().getStartDate();
		if (startDate != null) {
			setStartMillis(startDate.getTime());
		}
		// Set the end time if initialized.
		Date endDate = MeetSearchModel.getInstance().getEndDate();
		if (endDate != null) {
			setEndMillis(endDate.getTime());
		}
	}

	/**
	 * Uses the secondary meet's name unless it is empty or the meet is a template; in that case,
	 * and when there is no secondary meet, the title is the _Meet string formatted with the user's
	 * display name.
	 */
	private String getDefaultTitle() {
		String defaultTitle = null;
		// Check to see what type of schedule is passed in:
		// One-off
		// Secondary
		BoardItem secondaryMeet = MeetSearchModel.getInstance().getSecondaryMeet();
		if (secondaryMeet != null) {
			// Secondary - a meet is passed in
			// 1.template: use default title
			// 2.regular: use its name as default title
			String name = secondaryMeet.getName();
			if (TextUtils.isEmpty(name) || secondaryMeet.isTemplate()) {
				defaultTitle = ApplicationDelegate.getFormattedString(R.string._Meet,
						UserProfileModel.getInstance().getDisplayName());
			} else {
				defaultTitle = name;
			}
		} else {
			// One-off - no meet. Use default title.
			defaultTitle = ApplicationDelegate.getFormattedString(R.string._Meet,
					UserProfileModel.getInstance().getDisplayName());
		}
		return defaultTitle;
	}

	protected void setTopic(String topic) {
		if (topicView != null) {
			topicView.setSubtitle(topic);
		}
	}

	/**
	 * Like setTopic and setEndMillis, this does nothing until its cell exists.
	 */
	protected void setStartMillis(long millis) {
		if (startView != null) {
			startView.setTimeInMillis(millis);
		}
	}

	protected void setEndMillis(long millis) {
		if (endView != null) {
			endView.setTimeInMillis(millis);
		}
	}

	@Override
	public ActionBarConfigurer createConfigurer(boolean topBar) {
		return new ScheduleActionBarConfigurator(this);
	}

	/**
	 * The view tag is an InvitedMemberHolder; the INVITE_ITEM entry, compared by identity, opens
	 * the invite screen, and any other contact opens the attendee menu. Views without a holder, or
	 * calls before the group exists, are ignored.
	 */
	protected void onAttendeeClick(View view) {
		if (attendeesGroup != null) {
			InvitedMemberAdapter.InvitedMemberHolder holder = (InvitedMemberAdapter.InvitedMemberHolder) view.getTag();
			if (holder != null) {
				if (holder.contact == InvitedMemberAdapter.INVITE_ITEM) {
					// Invite attendees.
					inviteAttendees();
				} else {
					// Show the menu for the selected view
					showAttendeeMenu(view);
				}
			}
		}
	}

	/**
	 * Item id 0 is the one onAttendeeMenuItem acts on; subclasses may override this to add more.
	 */
	protected void addMenuItems(Menu menu) {
		menu.add(Menu.NONE, 0, 0, R.string.Remove);
	}

	protected void showAttendeeMenu(View anchor) {
		// Display a menu for the selected attendee.
		if (anchor != null) {
			InvitedMemberAdapter.InvitedMemberHolder holder = (InvitedMemberAdapter.InvitedMemberHolder) anchor
					.getTag();
			if (holder != null) {
				ContactItem<?> contact = holder.contact;
				PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
				// Add each of the active items to the menu.
				Menu menu = popupMenu.getMenu();
				addMenuItems(menu);
				// Add a listener and respond to click events.
				popupMenu.setOnMenuItemClickListener(new AttendeeMenuItemListener(this, anchor, contact));
				// Display the menu.
				popupMenu.show();
			}
		}
	}

	/**
	 * Removes the contact from the adapter, from contact source 7 through removeContactSilently,
	 * and removes the tapped view from the group; other item ids and a null contact do nothing.
	 */
	protected void onAttendeeMenuItem(MenuItem item, View anchor, ContactItem<?> contact) {
		if (item.getItemId() == 0) {
			// Remove the contact from the layout and update the model.
			if (contact != null) {
				if (attendeesAdapter != null) {
					attendeesAdapter.remove(contact);
				}
				ContactListModel model = ContactSourceFactory.forType(7);
				if (model != null) {
					model.removeContactSilently(contact);
				}
				attendeesGroup.removeView(anchor);
			}
		}
	}

	protected void inviteAttendees() {
		Bundle args = new Bundle();
		// Invite type 7 matches the contact source type read by getAvailableContacts and updated
		// by onAttendeeMenuItem.
		args.putInt("invite_type", 7);
		ActivityUtils.startStackActivityWithArgs(getActivity(), MXInviteActivity.class, args);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Cancel resets the search model before closing; the right button submits.
		if (R.id.btn_left_text == id) {
			MeetSearchModel.getInstance().reset();
			onCancel();
		} else if (R.id.btn_right_text == id) {
			// Update the model with the search criteria.
			submitMeeting();
		}
	}

	/**
	 * A start time earlier than now makes the click do nothing and leaves the screen open; a start
	 * equal to now passes. Otherwise each field is copied into the model, with the agenda text
	 * going to setBinderId and the switch state to setOpenMeetList, the attendee list replaces the
	 * model's contacts, and the screen closes after starting the search or posting event 172.
	 */
	private void submitMeeting() {
		// Check whether or not the start time has passed.
		Date currentTime = new Date();
		Date startTime = startView.getDate();
		if (!startTime.before(currentTime)) {
			String topic = topicView.getSubtitle();
			MeetSearchModel.getInstance().setKeyword(topic);
			String agenda = agendaEdit.getText().toString();
			MeetSearchModel.getInstance().setBinderId(agenda);
			MeetSearchModel.getInstance().setStartDate(startTime);
			MeetSearchModel.getInstance().setEndDate(endView.getDate());
			MeetSearchModel.getInstance().setOpenMeetList(calendarView.isSwitchOn());
			// Copy the selected contacts.
			if (attendeesAdapter != null) {
				MeetSearchModel.getInstance().replaceContacts(attendeesAdapter.getMembers());
			}

			if (scheduleType == 1) {
				// Initiate a search.
				MeetSearchModel.getInstance().search();
			} else {
				// Let the meet list schedule the meet.
				Event event = new Event(172);
				SharedInstances.getSharedInstance().post(event);
			}
			finishScreen();
		}
	}

	protected void onCancel() {
		finishScreen();
	}

	/**
	 * Hides the keyboard using the topic cell before the stack activity finishes.
	 */
	protected void finishScreen() {
		UiUtils.hideKeyboard(getActivity(), topicView);
		ActivityUtils.finishStackActivity(getActivity());
	}

	@Override
	public void onCellClick(View view, IndexPath indexPath) {

	}

	/**
	 * Returns contacts from source 7 that are not yet attendees; with no adapter or no source the
	 * result is empty, never null.
	 */
	protected List<ContactItem<?>> getAvailableContacts() {
		List<ContactItem<?>> filteredContacts = new ArrayList<ContactItem<?>>();
		ContactListModel contactList = ContactSourceFactory.forType(7);
		if (contactList != null) {
			List<ContactItem<?>> contacts = contactList.getContacts();
			for (ContactItem<?> contact : contacts) {
				// Don't add any users that are currently in the adapter.
				if ((attendeesAdapter != null) && !attendeesAdapter.containsContact(contact)) {
					filteredContacts.add(contact);
				}
			}
		}
		return filteredContacts;
	}

	/**
	 * Called by ContactsObserver. New contacts are added and the adapter re-sorted, which can move
	 * existing attendees, so every view is removed and rebuilt in adapter order; with nothing new
	 * the views are left alone.
	 */
	protected void refreshAttendees() {
		List<ContactItem<?>> filteredContacts = getAvailableContacts();
		if ((filteredContacts != null) && !filteredContacts.isEmpty()) {
			attendeesAdapter.addAll(filteredContacts);
			attendeesAdapter.sortItems();
			attendeesGroup.removeAllViews();
			addAttendeeViews();
		}
	}

	/**
	 * The fragment observes the search model from onCreate but ignores each notification; attendee
	 * changes arrive through ContactsObserver instead.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Nop
	}
}
