/*
 * Shows and edits one meet: its topic, link, start and end times, agenda, attendees, calendar
 * entry and latest recording. The meet comes from the static field set through setMeet. loadMeet
 * opens a board cache for it with a MeetInfoCallback, which calls reloadFields, updateViews and
 * rebuildAttendees as the board changes. Editing is possible only while the meet is scheduled, and
 * saveChanges sends edits through the meet list data source before closing. Dialog answers and
 * copy targets come back as event-bus events handled in processEvent, so the fragment registers in
 * onCreate and unregisters in onDestroy.
 */
package com.belrazo.binder.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorAlerts;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardResource;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.MeetListViewModel;
import com.belrazo.binder.board.MeetSearchModel;
import com.belrazo.binder.board.MeetingController;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.member.ContactInfoFragment;
import com.belrazo.binder.member.ProfileFragment;
import com.belrazo.binder.share.ShareMenu;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.CalendarHelper;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.widget.InputDialogFragment;
import com.belrazo.binder.widget.ProgressHud;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.view.TableCellSwitchView;
import com.belrazo.binder.widget.uitableview.view.TableCellTextView;
import com.squareup.otto.Subscribe;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class MeetInfoFragment extends ScheduleMeetFragment {

    private String meetTitle;
    private String notes;
    private long startTime;
    private long endTime;
    private BoardItem selectedMeet;

    protected BoardBase2 controller;
    /**
     * Set when Remove is chosen in the attendee menu, and read when event 204 arrives in
     * processEvent.
     */
    private BoardUserProfile memberToRemove;

    // The table cell to show the share link of this meet
    private TableCellTextView linkCell;
    /**
     * Created only for a scheduled meet; see addCalendarView.
     */
    private TableCellTextView cancelCell;

    // the binder object shall be set by creator of this fragment
    static BoardItem meet;

    // share the binder object for callers
    public static void setMeet(final BoardItem b) {
        // Static, so the meet is shared by every instance and outlives the fragment. onPause
        // clears it once the activity is finishing.
        meet = b;
    }

    /**
     * Lets onDestroy unregister the context menu only for a record view that was actually
     * registered.
     */
    private boolean recordMenuRegistered;
    private ViewStub recordStub;
    /**
     * Inflated from recordStub the first time the meet has a latest item. It is package-visible so
     * RecordClickListener can open its menu.
     */
    View recordView;
    /**
     * Set by MeetInfoCallback when a record share link arrives.
     */
    String recordLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering lets processEvent receive dialog and copy-target events; onDestroy undoes
        // it.
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stub must be found before updateViews runs, because updateViews reaches
        // updateRecordView, which uses it.
        recordStub = (ViewStub) view.findViewById(R.id.stub_record);
        // loadMeet fills the cached fields that updateViews then displays.
        loadMeet();
        updateViews();

    }

    private void loadMeet() {
        if (meet != null) {
            // Each view gets a fresh board cache; onDestroy cleans it up and sets the field to
            // null.
            controller = ApplicationDelegate.getSdk().createBoardCache();
            controller.loadBoardFrom(new MeetInfoCallback(this), meet, false);

            meetTitle = meet.getName();
            notes = meet.getAgenda();
            selectedMeet = controller.getSelectedMeet();
            // Publishes the controller's selected meet, so that saveChanges can later detect a
            // different choice held in MeetSearchModel.
            MeetSearchModel.getInstance().setSelectedMeet(selectedMeet);
            startTime = meet.getSessionStartTime();
            // A zero start time falls back to the actual start time and a zero end time to
            // the actual end time; reloadFields applies the same fallbacks.
            if (startTime == 0)
                startTime = meet.getActualStartTime();
            endTime = meet.getSessionEndTime();
            if (endTime == 0)
                endTime = meet.getActualEndTime();
        }
    }

    /**
     * Runs after a sync or refresh. Values come from the controller's board item, but the
     * zero-time fallbacks still read the static meet. Without a controller nothing changes.
     */
    final void reloadFields() {
        if (controller != null) {
            meetTitle = controller.getBoardItem().getName();
            notes = controller.getBoardItem().getAgenda();
            selectedMeet = controller.getSelectedMeet();
            startTime = controller.getBoardItem().getSessionStartTime();
            if (startTime == 0)
                startTime = meet.getActualStartTime();
            endTime = controller.getBoardItem().getSessionEndTime();
            if (endTime == 0)
                endTime = meet.getActualEndTime();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedinstanceState) {
        super.onActivityCreated(savedinstanceState);
    }

    /**
     * Does nothing unless the meet, controller and attendee adapter all exist. It rebuilds the
     * list from scratch each time, so repeated member events never leave duplicates.
     */
    final void rebuildAttendees() {
        if (meet != null && controller != null && attendeesAdapter != null) {
            attendeesAdapter.clear();
            if (attendeesGroup != null) {
                attendeesGroup.removeAllViews();
            }
            List<BoardUserProfile> members = controller.getMembers();
            List<com.belrazo.binder.contacts.ContactItem> items = new ArrayList<com.belrazo.binder.contacts.ContactItem>();
            if (members != null) {
                for (BoardUserProfile member : members) {
                    items.add(new com.belrazo.binder.contacts.ContactItem(member));
                }
                attendeesAdapter.addAll((List) items);
            }
            boolean isEnded = meet.isEnded();
            // A meet counts as past only if its start picker date is not in the future and the
            // meet has ended. For example, a start one hour ahead gives false even when isEnded is
            // true.
            boolean isPast = startView.getDate().after(new Date()) ? false : isEnded;
            // The invite entry is offered only to the owner of a meet that has not started and is
            // not past.
            if ((!meet.isOwner()) || meet.isStarted() || isPast) {
                attendeesAdapter.remove(InvitedMemberAdapter.INVITE_ITEM);
            } else {
                attendeesAdapter.add(InvitedMemberAdapter.INVITE_ITEM);
            }
            attendeesAdapter.sortItems();
            // The count includes the invite entry, so an owner still sees the group when the meet
            // has no members.
            int count = attendeesAdapter.getCount();
            if (attendeesGroup != null) {
                attendeesGroup.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
            addAttendeeViews();
        }
    }

    @Override
    protected void refreshAttendees() {
        // Turns picked contacts into one invite. Each name is added once, and an email is used
        // only for a contact with no name. For example, a named contact with an email adds just
        // the name, while an unnamed contact adds its email.
        List<com.belrazo.binder.contacts.ContactItem> availables = (List) getAvailableContacts();
        if (availables != null && !availables.isEmpty()) {
            List<String> names = new ArrayList<String>();
            List<String> emails = new ArrayList<String>();
            for (com.belrazo.binder.contacts.ContactItem contact : availables) {
                if (contact != null) {
                    String name = contact.getAliasOrName();
                    String email = contact.getEmail();
                    if (!TextUtils.isEmpty(name)) {
                        if (!names.contains(name)) {
                            names.add(name);
                        }
                    } else if (!TextUtils.isEmpty(email)) {
                        if (!emails.contains(email)) {
                            emails.add(email);
                        }
                    }
                }
            }
            if (controller != null) {
                // Invitees get read access to the board. Without a controller, the picked contacts
                // are dropped.
                controller.inviteMembersWithEmails(names, emails, BinderTypes.BoardAccessLevel.BOARD_READ, null, false);
            }
        }
    }

    @Override
    protected void addRows() {
        // Topic
        super.addTopicView(2);

        // Link
        IndexPath linkIndex = new IndexPath(0, 0, 1, 2, 2);
        linkCell = new TableCellTextView(getActivity(), linkIndex);
        linkCell.getTitleView().setTextIsSelectable(true);
        linkCell.getTitleView().setSelectAllOnFocus(true);
        // With no meet, the cell shows an empty title.
        String url = meet != null ? meet.getBoardUrl() : "";
        linkCell.setTitle(url);
        linkCell.setSubtitle(R.string.Meet_Link);
        // Clicks land in onCellClick, whose section 0, row 1 branch copies the meet URL.
        linkCell.setOnCellClickListener(this);
        topLayout.addView(linkCell);

        // Time
        super.addStartEndViews();
    }

    final void updateViews() {
        super.setTopic(meetTitle);
        // Topic, times and agenda can be edited only while the meet is scheduled; otherwise they
        // are shown read-only.
        boolean isScheduled = BinderHelper.isScheduled(meet);
        if (topicView != null && meet != null) {
            topicView.setEnabled(isScheduled);
        }

        super.setStartMillis(startTime);
        startView.setEnabled(isScheduled);
        super.setEndMillis(endTime);
        endView.setEnabled(isScheduled);

        // Saved notes are shown when present. Otherwise the hint reads Agenda for the owner of a
        // meet that has not started, and Notes for everyone else.
        if (!TextUtils.isEmpty(notes)) {
            agendaEdit.setText(notes);
        } else if (meet != null && meet.isOwner() && !meet.isStarted()) {
            agendaEdit.setHint(R.string.Agenda);
        } else {
            agendaEdit.setHint(R.string.Notes);
        }

        agendaEdit.setEnabled(isScheduled);

        rebuildAttendees();

        // Calendar
        if (calendarView != null) {
            Date startDate = new Date(startTime);
            // The calendar switch can be toggled only while the start time is still in the future.
            calendarView.setEnabled(startDate.compareTo(new Date()) > 0);
            if (meet != null) {
                // The location string links a device calendar event to this board id. saveChanges
                // writes and deletes events using the same string, and any lookup result other
                // than -1 turns the switch on.
                String locationString = String.format("meetcal://?action=meetlist&boardid=%s", meet.getBoardId());
                long eventId = CalendarHelper.findEventId(ApplicationDelegate.getContext(), locationString);
                calendarView.setStateOn(eventId != -1);
            }
        }
        updateRecordView();
    }

    private void updateRecordView() {
        if (meet != null) {
            BoardResource record = meet.getLatestItem();
            if (record != null) {
                // The view is inflated only once; later calls only refresh the subtitle with the
                // latest item's name.
                if (recordView == null) {
                    recordStub.setLayoutResource(R.layout.table_cell_text_horizontal);
                    recordView = recordStub.inflate();
                    recordView.setBackgroundResource(R.drawable.input_single);
                    registerForContextMenu(recordView);
                    recordMenuRegistered = true;
                    recordView.setOnClickListener(new RecordClickListener(this));

                    TextView titleTv = (TextView) recordView.findViewById(R.id.title);
                    titleTv.setText(R.string.Record);
                }

                TextView subtitleTv = (TextView) recordView.findViewById(R.id.subtitle);
                subtitleTv.setTextColor(ApplicationDelegate.getColor(R.color.belrazo_blue));
                subtitleTv.setText(record.getName());

                // Returning here keeps the record row visible. Only a missing meet or record falls
                // through and hides the stub.
                return;
            }
        }

        recordStub.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releasing and nulling the controller makes later reloadFields, rebuildAttendees and
        // saveChanges calls skip their controller work.
        if (controller != null) {
            controller.cleanup();
            controller = null;
        }

        SharedInstances.getSharedInstance().unregister(this);

        if (recordMenuRegistered) {
            unregisterForContextMenu(recordView);
            recordMenuRegistered = false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the record row gets this menu; ids 0, 1 and 2 match the cases in
        // onContextItemSelected.
        if (v == recordView) {
            menu.add(0, 0, 0, R.string.Play);

            menu.add(0, 1, 0, R.string.Share);

            menu.add(0, 2, 0, R.string.Copy_to);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {
                if (meet == null) {
                    Logger.logError("MeetInfo", "binder object is null, cannot play this record.");
                    break;
                }
                // Plays the latest item's preview URI; a null URI only logs an error.
                URI url = meet.getLatestItem().getPreviewUri();
                if (url != null) {
                    ActivityUtils.playVideo(ApplicationDelegate.getContext(), url.toString());
                } else {
                    Logger.logError("MeetInfo", "url is null, cannot play this record.");
                }
                break;
            }

            case 1: {
                if (controller != null) {
                    // Shares the latest item by adding it as a resource. When showShareError
                    // returns false, this method returns false without calling the superclass.
                    int status = controller.addResource(meet.getLatestItem());
                    if (!ErrorAlerts.showShareError(getActivity(), status)) {
                        return false;
                    }
                }
                break;
            }

            case 2: {
                ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
                        MeetActionFragment.class.getName(), null);
                break;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared meet is cleared only when the activity is finishing; a pause that does not
        // finish the activity keeps it.
        if (getActivity().isFinishing()) {
            meet = null;
        }
    }

    @Subscribe
    public void processEvent(Event event) {
        switch (event.getCode()) {
            // 204 is the dialog id used in onAttendeeMenuItem; the removal targets the member
            // stored there.
            case 204: {
                if (controller != null && memberToRemove != null) {
                    controller.removeMember(memberToRemove);
                }
                break;
            }

            // The target board arrives as the event extra. The HUD shown here is dismissed in
            // MeetInfoCallback.onCopySucceeded.
            case 210: {
                if (!isDetached())
                    ProgressHud.show(getActivity(), ApplicationDelegate.getString(R.string.Copying));
                BoardItem board = (BoardItem) event.getExtra();
                if (controller != null && meet != null && board != null) {
                    controller.copyToBoard(meet.getLatestItem(), board);
                }
                break;
            }

            // 175 is the alert id passed by confirmDelete; the meet is removed from the list and
            // the screen closes.
            case 175: {
                MeetListViewModel.getInstance().removeMeet(meet);
                finishScreen();
                break;
            }

        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean isSelectMode) {

        return new MeetActionBarConfig(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            Object tag = v.getTag();
            // The tags come from MeetActionBarConfig: 1 for Done, 2 for Close and 0 for Join. Any
            // other tag is ignored.
            if (tag instanceof Integer) {
                int data = (Integer) tag;
                if (data == 1) {
                    saveChanges();
                } else if (data == 2) {
                    finishScreen();
                } else if (data == 0) {
                    joinMeet();
                }
            }
        } else {
            super.onClick(v);
        }
    }

    private void joinMeet() {
        MeetManager.getInstance().joinScheduledCall(meet, new MeetJoinCallback(this));
    }

    /**
     * Needs the meet, the controller and the meet list data source. If any is missing, nothing is
     * saved and the screen stays open.
     */
    private void saveChanges() {
        if (meet != null && controller != null) {
            MeetingController dateController = MeetListViewModel.getInstance().getDataSource();

            if (dateController != null) {
                boolean isOn = calendarView.isSwitchOn();
                // Only topic or time edits set this flag, and it decides whether an enabled
                // calendar switch rewrites the device event.
                boolean changed = false;

                String title = topicView.getSubtitle();
                if (!TextUtils.equals(title, meet.getName())) {
                    dateController.updateMeetTopic(meet, title);
                    changed = true;
                }

                Date sDate = startView.getDate();
                Date sDate1 = new Date(meet.getSessionStartTime());
                Date eDate = endView.getDate();
                Date eDate1 = new Date(meet.getSessionEndTime());
                // If either picker differs from the stored session time, even by one millisecond,
                // both times are sent together.
                if (!DateUtils.isSameInstant(sDate, sDate1) || !DateUtils.isSameInstant(eDate, eDate1)) {
                    long sTime = sDate.getTime();
                    long eTime = eDate.getTime();
                    dateController.updateMeetTime(meet, sTime, eTime);
                    changed = true;
                }

                BoardItem selectedMeet = controller.getSelectedMeet();
                BoardItem newMeet = MeetSearchModel.getInstance().getSelectedMeet();
                // This is a reference comparison, so only a different object in MeetSearchModel is
                // written back.
                if (newMeet != selectedMeet) {
                    controller.setSelectedMeet(newMeet);
                }

                String notes = agendaEdit.getText().toString();
                // Agenda edits are sent but do not set changed, so on their own they leave the
                // calendar event as it was.
                if (!TextUtils.equals(controller.getBoardItem().getAgenda(), notes)) {
                    dateController.updateMeetDescription(meet, notes);
                }
                String locationString = String.format("meetcal://?action=meetlist&boardid=%s", meet.getBoardId());
                // With the switch off, any event with this location is deleted. With it on, the
                // event is rewritten from the picker times only after a topic or time change.
                if (!isOn) {
                    CalendarHelper.deleteEventByLocation(ApplicationDelegate.getContext(), locationString);
                } else if (isOn && changed) {
                    CalendarHelper.saveEvent(ApplicationDelegate.getContext(), sDate.getTime(), eDate.getTime(), title, notes, locationString);
                }

                finishScreen();
            }
        }
    }

    @Override
    protected void addCalendarView() {
        // The calendar switch and the Cancel Meet cell exist only for a scheduled meet, so
        // calendarView may stay null otherwise. The bottom layout is shown either way.
        if (BinderHelper.isScheduled(meet)) {
            IndexPath calendarIndex = new IndexPath(0, 1, 0, 2, 2);
            calendarView = new TableCellSwitchView(getActivity(), calendarIndex);
            calendarView.setStateOn(true);
            calendarView.setTitle(R.string.Add_to_calendar);
            bottomLayout.addView(calendarView);

            // Cancel
            IndexPath cancelPath = new IndexPath(0, 1, 1, 2, 2);
            cancelCell = new TableCellTextView(getActivity(), cancelPath);
            cancelCell.setOnCellClickListener(this);
            cancelCell.setTitle(R.string.Cancel_Meet);
            cancelCell.setTitleTextColor(Color.RED);
            cancelCell.setSubtitle(0);
            bottomLayout.addView(cancelCell);

            // A started meet keeps the cell but shows it greyed out and not clickable.
            if (meet.isStarted()) {
                cancelCell.setEnabled(false);
                cancelCell.setClickable(false);
                cancelCell.setTitleTextColor(Color.GRAY);
            }
        }
        bottomLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        int section = indexPath.getSection();
        int row = indexPath.getRow();
        boolean handled = false;
        switch (section) {
            case 0:
                // Copying the link leaves handled false, so the superclass also receives this
                // click.
                if (row == 1 && meet != null) {
                    String url = meet.getBoardUrl();
                    if (!TextUtils.isEmpty(url)) {
                        ShareMenu.copyLinkToClipboard(url);
                        handled = false; // copy to clipboard
                    }
                }
                break;
            case 1:
                switch (row) {
                    case 1:
                        // Section 1, row 1 asks to delete the meet; other rows in this section go
                        // to the superclass.
                        confirmDelete();
                        handled = true;
                        break;
                    default:
                        handled = false; // let parent to process default one
                        break;
                }
                break;
        }

        if (!handled) {
            super.onCellClick(view, indexPath);
        }
    }

    @Override
    protected void addMenuItems(Menu menu) {
        // onAttendeeMenuItem matches these ids: 1 opens the profile and 0 asks to remove the
        // member.
        menu.add(0, 1, 0, R.string.Profile);
        menu.add(0, 0, 0, R.string.Remove);
    }

    @Override
    protected void showAttendeeMenu(View anchor) {
        InvitedMemberAdapter.InvitedMemberHolder holder = (InvitedMemberAdapter.InvitedMemberHolder) anchor.getTag();
        if (holder != null) {
            com.belrazo.binder.contacts.ContactItem contact = holder.contact;
            Object value = contact.getValue();
            // The current user always opens their own profile. Other attendees get the menu only
            // while the meet is scheduled, and otherwise open their profile.
            if (value instanceof BoardUserProfile && ((BoardUserProfile) value).isCurrentUser()) {
                // Open profile for myself event the meet is scheduled
                openProfile(contact);
            } else if (BinderHelper.isScheduled(meet)) {
                super.showAttendeeMenu(anchor);
            } else {
                openProfile(contact);
            }
        }
    }

    @Override
    protected void onAttendeeMenuItem(MenuItem item, View view, com.belrazo.binder.contacts.ContactItem<?> contact) {
        switch (item.getItemId()) {
            case 0: {
                if (contact != null) {
                    Object value = contact.getValue();
                    if (value instanceof BoardUserProfile) {
                        // Stored for processEvent, which removes this member when event 204
                        // arrives; 204 is the id given to this dialog.
                        memberToRemove = (BoardUserProfile) value;
                        String name = com.belrazo.binder.contacts.ContactItem.nameOf(memberToRemove);
                        String alertText = ApplicationDelegate.getFormattedString(R.string.Do_you_want_to_remove_from_Meet, name);
                        InputDialogFragment.showDialogWithDefaultCancel(getFragmentManager(), null, 204,
                                null, alertText, R.string.Remove);
                    }
                }
                break;
            }

            case 1: {
                openProfile(contact);
                break;
            }
        }
    }

    private void openProfile(com.belrazo.binder.contacts.ContactItem<?> contact) {
        if (contact != null) {
            Object value = contact.getValue();
            // Address-book contacts open ContactInfoFragment, and board members open a
            // non-editable ProfileFragment. Any other value type opens nothing.
            if (value instanceof com.belrazo.binder.board.ContactItem) {
                UserContactModel.getInstance().setCurrentContact(contact);
                ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
                        ContactInfoFragment.class.getName(), null);
            } else if (value instanceof BoardUserProfile) {
                UserContactModel.getInstance().setSelectedItem((BoardUserProfile) value);
                Bundle args = new Bundle();
                args.putInt("invite_type", 7);
                args.putBoolean("editable", false);
                ActivityUtils.launchStackActivity(getActivity(), MXStackActivity.class, ProfileFragment.class.getName(), args, true);
            }
        }
    }

    private void confirmDelete() {
        if (meet != null) {
            // A meet in progress, started but not ended, cannot be deleted. Otherwise a
            // confirmation alert with id 175 is shown, and processEvent handles the answer.
            if (meet.isStarted() && !meet.isEnded()) {
                ActivityUtils.showToast(getActivity(), getString(R.string.Meet_In_Progress));
            } else {
                String message = ApplicationDelegate.getString(R.string.Do_you_want_to_delete_this_scheduled_meeting_);
                int titleId = R.string.Delete;
                super.showActionAlert(0, message, titleId, 175, null);
            }
        }
    }

    @Override
    protected void onSetupFinished() {
        // rebuildAttendees does nothing while the attendee adapter is null, so it runs again here
        // once setup has finished.
        rebuildAttendees();
    }
}
