/*
 * Shows scheduled meets one day at a time and sends the user on to start, join, schedule or
 * inspect meets. A MeetDateManager created in onCreate holds the meets and hands out one list
 * adapter per day; the previous and next buttons, the date picker and picked-day events all swap
 * the list's adapter through it. Bus events drive the updates: RefreshMessage actions add, update
 * or remove meets and dismiss the progress HUD, event 172 starts a new meet search, and event 173
 * carries a picked day back into this same fragment. The manager's refresh is started in onResume
 * and stopped in onPause.
 */
package com.belrazo.binder.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardResource;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.board.MeetListViewModel;
import com.belrazo.binder.board.MeetSearchModel;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.RefreshMessage;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.livemeet.MeetJoinFragment;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.member.InviteMemberController;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;

import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MeetListFragment extends BaseListFragment
		implements View.OnClickListener, MeetDateManager.DateRangeListener {
	/**
	 * Created in onCreate before any view exists; several callbacks still check it for null before
	 * use.
	 */
	private MeetDateManager dateManager;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private TextView monthView;
	private TextView weekView;
	private TextView dayView;

	/**
	 * Feeds every meet from MeetListViewModel into the date manager without a list view to update,
	 * then sorts the days once at the end; a null meet list leaves the manager untouched.
	 */
	final void refreshAdapter() {
		List<BoardItem> meets = MeetListViewModel.getInstance().getMeets();
		if (meets != null) {
			for (BoardItem meet : meets) {
				dateManager.addMeetToView(null, meet, false);
			}
			dateManager.sortDates();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh start resets the shared view model; a restored fragment keeps the meets
		// already loaded.
		if (savedInstanceState == null) {
			MeetListViewModel.getInstance().initialize();
		}
		// Initialize the date manager.
		dateManager = new MeetDateManager();
		dateManager.setDateRangeListener(this);
		// Listen to click events.
		dateManager.setClickListener(this);
		// Display a progress dialog to the user while we load the meet list.
		ProgressHud.show(getActivity(), false);

		// The Handler binds to the current thread's looper, so the cleanup task runs on it about
		// 600 ms later with this fragment.
		Handler handler = new Handler();
		handler.postDelayed(new MeetCleanupTask(this), 600);

		// Registration lets the Otto subscriber methods below receive events; onDestroy
		// unregisters, so nothing is delivered after destruction.
		SharedInstances.getSharedInstance().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// De-register to events.
		SharedInstances.getSharedInstance().unregister(this);
	}

	/**
	 * Handles bus events by code: 172 shows the HUD and starts a new meet search, 173 moves the
	 * header and list to the picked day; other codes are ignored.
	 */
	@com.squareup.otto.Subscribe
	public void processEvent(Event event) {
		switch (event.getCode()) {
			case 172:
				// We want to add the scheduled meet to the list.
				ProgressHud.show(getActivity());
				MeetSearchModel.getInstance().search();
				break;
			case 173: {
				Object data = event.getExtra();
				if (data instanceof CalendarPickerView.DateSelection) {
					CalendarPickerView.DateSelection dateSelection = (CalendarPickerView.DateSelection) data;
					Calendar cal = Calendar.getInstance();
					// set keeps the current time of day and takes the selection's month as
					// Calendar's zero-based month, so the selection must already be zero-based.
					cal.set(dateSelection.year, dateSelection.month, dateSelection.day);
					Date date = cal.getTime();
					// Only the last date drives the header, so the first date can stay null here.
					onDateRangeChanged(null, date);
					if (dateManager != null) {
						MeetListAdapter adapter = this.dateManager.getAdapterForDate(date);
						getListView().setAdapter(adapter);
					}
				}
				break;
			}
			default:
				break;
		}
	}

	@com.squareup.otto.Subscribe
	public void onMeetListViewEvent(RefreshMessage event) {
		// RefreshMessages arriving before onCreate has built the manager are dropped.
		if (dateManager != null) {
			switch (event.getAction()) {
				case 0:
					// The list view is handed to the manager only while the fragment is visible;
					// otherwise the meet is just recorded.
					if (isVisible()) {
						// Update the meet in the list.
						dateManager.addMeetToView(getListView(), (BoardItem) event.getMeet(), true);
					} else {
						// A new meet has been retrieved, add it to the list view.
						dateManager.addMeetToView(null, (BoardItem) event.getMeet(), true);
					}
					break;
				case 1:
					dateManager.removeMeet((BoardItem) event.getMeet());
					break;
				case 2:
					dateManager.addMeet((BoardItem) event.getMeet());
					break;
				// Actions 7 and 8 dismiss the HUD shown in onCreate or for event 172; unlisted
				// actions are ignored.
				case 7:
				case 8:
					ProgressHud.dismiss();
					break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clear the selected date.
		if (dateManager != null) {
			// Runs before the new view is inflated, so a recreated view starts with no selected
			// date; the cast selects the String overload.
			dateManager.selectDate((String) null);
		}
		rootView = inflater.inflate(R.layout.fragment_meet_list, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Nav slide button.
		ImageButton button = (ImageButton) view.findViewById(R.id.nav_slide_button);
		button.setOnClickListener(this);
		// Previous and next buttons
		prevButton = (ImageButton) view.findViewById(R.id.btn_prev);
		prevButton.setOnClickListener(this);
		nextButton = (ImageButton) view.findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		// Date.
		monthView = (TextView) view.findViewById(R.id.month);
		weekView = (TextView) view.findViewById(R.id.week);
		dayView = (TextView) view.findViewById(R.id.tv_day);
		dayView.setOnClickListener(this);
		// Set the adapter on the existing list view.
		getListView().setAdapter(dateManager.getTodayAdapter());
		getListView().setEmptyView(view.findViewById(android.R.id.empty));
		// Start meet button.
		Button btnStart = (Button) view.findViewById(R.id.btn_start);
		btnStart.setOnClickListener(this);
		btnStart.setVisibility(BrandingConfig.getInstance().showMeetNow() ? View.VISIBLE : View.GONE);

		// Each divider, where the layout has one, copies the visibility of the button before it,
		// which branding may hide.
		View divider = view.findViewById(R.id.divider1);
		if (null != divider)
			divider.setVisibility(btnStart.getVisibility());
		// Join meet.
		Button btnJoin = (Button) view.findViewById(R.id.btn_join);
		btnJoin.setOnClickListener(this);
		// Schedule meet.
		Button btnSchedule = (Button) view.findViewById(R.id.btn_schedule);
		btnSchedule.setOnClickListener(this);
		btnSchedule.setVisibility(BrandingConfig.getInstance().showScheduleMeet() ? View.VISIBLE : View.GONE);
		divider = view.findViewById(R.id.divider2);
		if (null != divider)
			divider.setVisibility(btnSchedule.getVisibility());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refresh runs only while the fragment is resumed; onPause stops it again.
		if (dateManager != null) {
			dateManager.startRefresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (dateManager != null) {
			dateManager.stopRefresh();
		}
	}

	/**
	 * A null date leaves the header unchanged. Tablets fill separate month, day-number and weekday
	 * views, tinted with the accent color when the date is today and white otherwise; phones write
	 * only a short date without the year into the day view.
	 */
	private void updateHeader(Date date) {
		if (date != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			Context context = ApplicationDelegate.getContext();
			if (UiUtils.isTablet(context)) {
				String displayMonth = DateUtils.getMonthString((c.get(Calendar.MONTH)), DateUtils.LENGTH_LONG);
				monthView.setText(displayMonth);
				dayView.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
				if (DateUtils.isToday(c.getTimeInMillis())) {
					int accentColor = ApplicationDelegate.getColor(R.color.belrazo_blue);
					monthView.setTextColor(accentColor);
					dayView.setTextColor(accentColor);
					weekView.setTextColor(accentColor);
				} else {
					monthView.setTextColor(Color.WHITE);
					dayView.setTextColor(Color.WHITE);
					weekView.setTextColor(Color.WHITE);
				}
				String weekDay = DateUtils.formatDateTime(context, c.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);
				weekView.setText(weekDay);
			} else {
				String displayDate = DateUtils.formatDateTime(context, c.getTimeInMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
				dayView.setText(displayDate);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id; the action and reject buttons carry their data in the view tag, a
		// MeetActionTag and a BoardItem respectively.
		int id = view.getId();
		if (R.id.nav_slide_button == id) {
			Event event = new Event(168);
			SharedInstances.getSharedInstance().post(event);
		} else if (R.id.btn_start == id) {
			openInvite();
		} else if (R.id.btn_join == id) {
			openJoinMeet();
		} else if (R.id.btn_schedule == id) {
			openScheduleMeet();
		} else if (R.id.btn_prev == id) {
			showPreviousDay();
		} else if (R.id.btn_next == id) {
			showNextDay();
		} else if (R.id.tv_day == id) {
			showDatePicker(view);
		} else if (R.id.btn_action == id) {
			MeetListAdapter.MeetActionTag actionTag = (MeetListAdapter.MeetActionTag) view.getTag();
			handleAction(actionTag);
		} else if (R.id.btn_reject == id) {
			BoardItem meet = (BoardItem) view.getTag();
			AbstractResourceStore store = LibraryManager.getInstance().getController();
			// Without a library controller the reject click does nothing.
			if (store != null) {
				store.purgeEntry(meet);
			}
		}
	}

	/**
	 * Performs the action coded in the tag on its meet; a null tag or an unknown code does
	 * nothing.
	 */
	private void handleAction(MeetListAdapter.MeetActionTag actionTag) {
		if (actionTag != null) {
			switch (actionTag.action) {
				case 0:
					// Join the live meet.
					MeetManager.startScheduledCall(actionTag.meet, new MeetStartedHandler(this));
					break;
				case 1:
					// Join the scheduled meet.
					MeetManager.getInstance().joinScheduledCall(actionTag.meet, new MeetJoinedHandler(this));
					break;
				case 2:
					// Remove the meet.
					LibraryManager.getInstance().deleteBinder(actionTag.meet);
					break;
				case 3: {
					// Open the preview.
					if (actionTag != null) {
						BoardItem meet = actionTag.meet;
						if (meet != null) {
							// The preview plays only when the meet, its latest item and that
							// item's preview URI all exist; any null stops the chain silently.
							BoardResource resource = meet.getLatestItem();
							if (resource != null) {
								URI uri = resource.getPreviewUri();
								if (uri != null) {
									ActivityUtils.playVideo(ApplicationDelegate.getContext(), uri.toString());
								}
							}
						}
					}
					break;
				}
				case 4:
					MeetManager meetManager = MeetManager.getInstance();
					if (meetManager != null) {
						meetManager.switchToFullScreenView();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Assumes the manager has a selected date, since its time is read without a null check.
	 * Tablets get a 480 by 480 popup dropped below the tapped day, phones a full-width popup at
	 * the bottom of the root view with the dialog animation; each gets its own listener built with
	 * the starting date and the popup.
	 */
	private void showDatePicker(View anchor) {
		// Display a date picker allowing the user to select the day for which they want
		// to
		// view event information.
		Date date = dateManager.getSelectedDate();
		CalendarPickerView pickerView = new CalendarPickerView(getActivity());
		pickerView.getCalendar().setDate(date.getTime());
		Context context = ApplicationDelegate.getContext();
		if (UiUtils.isTablet(context)) {
			// Add the picker to the popup window and display.
			PopupWindow popup = new PopupWindow(pickerView, 480, 480, true);
			popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			popup.showAsDropDown(anchor, 0, 0);
			popup.update();
			pickerView.getCalendar().setOnDateChangeListener(new DateSelectListener(this, date, popup));
		} else {
			// Add the picker to the popup window and display.
			PopupWindow popup = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			popup.setAnimationStyle(R.style.DialogAnimation);
			popup.update();
			popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			pickerView.getCalendar().setOnDateChangeListener(new DateSelectListenerAlt(this, date, popup));
		}
	}

	/**
	 * Posts event 173 only when the given year, zero-based month or day differs from the date's,
	 * and reports whether it posted; a null date posts nothing. With a date on day 5, picking day
	 * 6 of the same month and year posts and returns true, while picking day 5 again returns
	 * false.
	 */
	final boolean setDateIfChanged(int year, int month, int day, Date date) {
		boolean changed = false;
		if (date != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Check to see if the year/month/day has changed.
			int dateYear = c.get(Calendar.YEAR);
			int dateMonth = c.get(Calendar.MONTH);
			int dateDay = c.get(Calendar.DAY_OF_MONTH);
			if ((dateYear != year) || (dateMonth != month) || (dateDay != day)) {
				postDateEvent(year, month, day);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * The event returns through the bus to processEvent in this fragment, which updates the header
	 * and swaps in that day's adapter.
	 */
	private void postDateEvent(int year, int month, int day) {
		Event event = new Event(173);
		CalendarPickerView.DateSelection dateSelection = new CalendarPickerView.DateSelection();
		dateSelection.year = year;
		dateSelection.month = month;
		dateSelection.day = day;
		event.setExtra(dateSelection);
		SharedInstances.getSharedInstance().post(event);
	}

	/**
	 * A null adapter from the manager keeps the current list in place; the same holds in
	 * showNextDay.
	 */
	private void showPreviousDay() {
		if (dateManager != null) {
			MeetListAdapter adapter = this.dateManager.getPreviousAdapter();
			if (adapter != null) {
				getListView().setAdapter(adapter);
			}
		}
	}

	private void showNextDay() {
		if (dateManager != null) {
			MeetListAdapter adapter = this.dateManager.getNextAdapter();
			if (adapter != null) {
				getListView().setAdapter(adapter);
			}
		}
	}

	private void openScheduleMeet() {
		// Open the schedule meet screen.
		ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
				ScheduleMeetFragment.class.getName(), null);
	}

	private void openJoinMeet() {
		// Open the join meet screen.
		ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
				MeetJoinFragment.class.getName(), null);
	}

	private void openInvite() {
		// Start an instant meet
		InviteMemberController.startLiveMeet(getActivity());
	}

	/**
	 * Only the last date of the range reaches the header.
	 */
	@Override
	public void onDateRangeChanged(Date firstDate, Date lastDate) {
		updateHeader(lastDate);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The meet has been selected so open the meet detail screen.
		BoardItem meet = (BoardItem) l.getItemAtPosition(position);
		if (meet != null) {
			MeetInfoFragment.setMeet(meet);
			// Open the meet information dialog for the selected position.
			ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
					MeetInfoFragment.class.getName(), null);
		}
	}
}
