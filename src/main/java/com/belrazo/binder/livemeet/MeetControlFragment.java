/*
 * Shows the meet's participants in a grid and lets the user act on them. onViewCreated fills a
 * ParticipantGridAdapter from the meet model's roster, then roster events from MeetEventBus add,
 * update, remove or re-sort entries, and audio events show, hide or resync the speakerphone
 * toggle. Tapping the invite row opens invitation options, and tapping anyone else opens the
 * context menu that buildAttendeeMenu fills and onContextItemSelected dispatches by item ID. An
 * observer on the adapter keeps the column count in step with the item count. The fragment joins
 * the event bus in onCreate and leaves it in onDestroy.
 */
package com.belrazo.binder.livemeet;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.InviteManager;
import com.belrazo.binder.board.CallParticipant;
import com.belrazo.binder.board.LiveSessionController;
import com.belrazo.binder.board.BinderTypes.ResponseState;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.LayoutSizes;
import com.belrazo.binder.util.MXAlertDialog;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class MeetControlFragment extends BaseDialogHostFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created with the fragment so that the same instance is registered in onViewCreated and
     * unregistered in onDestroy.
     */
    private DataSetObserver adapterObserver = new AttendeeDataObserver(this);

    /**
     * Package-visible because AttendeeContextMenuListener reads positions from it. It stays null
     * if onViewCreated returned early, so the handlers below check it before use.
     */
    GridView attendeeGrid;

    private ParticipantGridAdapter attendeeAdapter;
    private ToggleButton speakerToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_meet_control, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a meet model there is nothing to show, so the hosting activity is finished and
        // no views are wired.
        if (MeetManager.getMeetModel() == null) {
            getActivity().finish();
            return;
        }

        attendeeGrid = (GridView) view.findViewById(android.R.id.list);

        speakerToggle = (ToggleButton) view.findViewById(R.id.toggle_speaker);
        // Starts the toggle at the current speakerphone state so that it reflects audio routing
        // already in effect.
        speakerToggle.setChecked(UiUtils.isSpeakerphoneOn());

        // Set proper visibility.
        if (MeetManager.getMeetModel().isAudioJoined() && UiUtils.hasTelephony()) {
            // Reached only when audio is joined on a device with telephony. Other cases use
            // INVISIBLE, which keeps the toggle's layout space.
            speakerToggle.setVisibility(View.VISIBLE);
        } else {
            speakerToggle.setVisibility(View.INVISIBLE);
        }

        speakerToggle.setOnCheckedChangeListener(new SpeakerToggleListener(this));

        // Column width is the first entry of the tablet or phone size pair scaled by density. For
        // example, a density of 2.0 and a first entry of 80 give 160 pixels, and the int cast
        // truncates any fraction.
        float density = ActivityUtils.getDensity(ApplicationDelegate.getContext());
        int columnWidth;
        if (UiUtils.isTablet(ApplicationDelegate.getContext())) {
            columnWidth = (int) (density * LayoutSizes.squareSizeMedium[0]);
        } else {
            columnWidth = (int) (density * LayoutSizes.squareSizeSmall[0]);
        }
        attendeeGrid.setColumnWidth(columnWidth);

        attendeeGrid.setOnCreateContextMenuListener(new AttendeeContextMenuListener(this));
        attendeeGrid.setOnItemClickListener(this);

        // Each roster entry is added once, since the contains check skips duplicates in the
        // model's list. A null or empty roster adds nothing before the sort.
        attendeeAdapter = new ParticipantGridAdapter(ApplicationDelegate.getContext());
        List<CallParticipant> rosters = MeetManager.getMeetModel().getAllRosters();
        if (rosters != null && !rosters.isEmpty()) {
            for (CallParticipant roster : rosters) {
                if (!attendeeAdapter.contains(roster)) {
                    attendeeAdapter.add(roster);
                }
            }
        }

        attendeeAdapter.sort();
        // The observer is registered before setAdapter. updateColumnCount is then called directly
        // because no change notification has fired for the initial contents.
        attendeeAdapter.registerDataSetObserver(adapterObserver);
        attendeeGrid.setAdapter(attendeeAdapter);

        updateColumnCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The invite row opens invitation options. Any other cell opens the same context menu a
        // long press would.
        if (attendeeGrid != null) {
            if (attendeeGrid.getItemAtPosition(position) == ParticipantGridAdapter.inviteRow) {
                inviteAttendees();
            } else {
                parent.showContextMenuForChild(view);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens in onCreate, so events can arrive before onViewCreated has set up
        // the grid, adapter and toggle. This is why the event handlers check those fields for
        // null.
        MeetEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Leaving the bus first stops roster events from reaching the adapter while it is
        // released. The observer is detached before the adapter reference is cleared.
        MeetEventBus.unregister(this);

        ViewRecycler.releaseViews(attendeeAdapter);
        if (attendeeAdapter != null) {
            attendeeAdapter.unregisterDataSetObserver(adapterObserver);
            attendeeAdapter = null;
        }
    }

    @com.squareup.otto.Subscribe
    public void onRosterEvent(MeetEventBus.MeetRosterEvent event) {
        // Event type selects the roster change: 1028 re-sorts and redraws everything, 1026
        // updates, 1027 removes and 1025 adds one participant. Other types are ignored.
        switch (event.getType()) {
        case 1028:
            refreshAttendees();
            break;
        case 1026:
            updateAttendee(event.meetUser);
            break;
        case 1027:
            removeAttendee(event.meetUser);
            break;
        case 1025:
            addAttendee(event.meetUser);
            break;
        default:
            break;
        }
    }

    /**
     * Changes visibility only on devices with telephony, so on others the toggle keeps the
     * INVISIBLE state set in onViewCreated.
     */
    private void setSpeakerVisibility(int visibility) {
        if (speakerToggle != null) {
            if (UiUtils.hasTelephony()) {
                speakerToggle.setVisibility(visibility);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onAudioEvent(MeetEventBus.MeetLifecycleEvent event) {
        // Type 1794 shows the speakerphone toggle, 1795 hides it, and 1793 resyncs its checked
        // state with the actual speakerphone mode.
        switch (event.getType()) {
        case 1794:
            setSpeakerVisibility(View.VISIBLE);
            break;

        case 1795:
            setSpeakerVisibility(View.INVISIBLE);
            break;

        case 1793:
            if (speakerToggle != null) {
                speakerToggle.setChecked(UiUtils.isSpeakerphoneOn());
            }
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 100, the group AttendeeContextMenuListener passes to buildAttendeeMenu, is
        // handled here. Other menus go to the superclass.
        if (item.getGroupId() != 100) {
            return super.onContextItemSelected(item);
        }
        boolean handled;
        // menuInfo carries the grid position of the pressed cell, and the participant is read
        // again from the grid at that position.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // IDs match those buildAttendeeMenu assigns: 0 Mute, 1 Make Presenter, 2 Mute All, 3 Leave
        // Audio, 4 Join Audio, 5 Unmute, 6 Invite again.
        switch (item.getItemId()) {
        case 0:
            muteAttendee(menuInfo);
            handled = true;
            break;
        case 1:
            makePresenter(menuInfo);
            handled = true;
            break;
        case 2:
            muteAll();
            handled = true;
            break;
        case 3:
            MeetManager.getMeetModel().leaveAudioSession();
            handled = true;
            break;
        case 4:
            // The Join Audio item opens dial-in options rather than joining audio directly.
            MeetManager.getMeetModel().showDialInOptions();
            handled = true;
            break;
        case 5:
            unmute(menuInfo);
            handled = true;
            break;
        case 6:
            if (attendeeGrid != null) {
                // Invite again targets the participant at the pressed position.
                MeetManager.reinviteAttendee((CallParticipant) attendeeGrid.getItemAtPosition(menuInfo.position));
            }
            handled = true;
            break;
        default:
            handled = super.onContextItemSelected(item);
            break;
        }

        return handled;
    }

    /**
     * Unmutes the current user whatever cell was pressed. This matches the menu, which offers
     * Unmute only on the current user's own entry.
     */
    private void unmute(AdapterView.AdapterContextMenuInfo menuInfo) {
        if (attendeeGrid != null) {
            MeetManager.getMeetModel().unmuteMyself();
        }
    }

    private void muteAll() {
        MeetManager.getMeetModel().muteAll();
    }

    private void muteAttendee(AdapterView.AdapterContextMenuInfo menuInfo) {
        if (attendeeGrid != null) {
            // The pressed participant is passed to the meet model, which performs the mute.
            CallParticipant roster = (CallParticipant) attendeeGrid.getItemAtPosition(menuInfo.position);
            MeetManager.getMeetModel().muteRoster(roster);
        }
    }

    private void makePresenter(AdapterView.AdapterContextMenuInfo menuInfo) {
        if (attendeeGrid != null) {
            CallParticipant roster = (CallParticipant) attendeeGrid.getItemAtPosition(menuInfo.position);
            MeetManager.getMeetModel().changePresenter(roster);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Change notification is switched off so the sort raises no event of its own. The single
     * notifyDataSetChanged then redraws the grid and, through the observer, updates the column
     * count.
     */
    private void refreshAttendees() {
        if (attendeeAdapter != null) {
            attendeeAdapter.setNotifyOnChange(false);
            attendeeAdapter.sort();
            attendeeAdapter.notifyDataSetChanged();
        }
    }

    private void removeAttendee(CallParticipant roster) {
        if (attendeeAdapter != null) {
            attendeeAdapter.remove(roster);
        }
    }

    /**
     * The current user's entry is only redrawn. For anyone else, a participant missing from the
     * adapter, both by findById on its getTimestamp value and by contains, is added and re-sorted,
     * so an update can also act as an add. In every non-null case the grid is redrawn once.
     */
    private void updateAttendee(CallParticipant roster) {
        if (roster == null) {
            return;
        }

        if (roster.isCurrentUser()) {
            if (attendeeAdapter != null) {
                attendeeAdapter.notifyDataSetChanged();
            }
        } else if (attendeeAdapter != null) {
            attendeeAdapter.setNotifyOnChange(false);
            if (attendeeAdapter.findById(roster.getTimestamp()) == null && !attendeeAdapter.contains(roster)) {
                attendeeAdapter.add(roster);
                attendeeAdapter.sort();
            }
            attendeeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike updateAttendee, this never adds the current user and checks only contains, not
     * findById. A null or already present participant changes nothing.
     */
    private void addAttendee(CallParticipant roster) {
        if (roster == null || roster.isCurrentUser()) {
            return;
        }

        if (attendeeAdapter != null && !attendeeAdapter.contains(roster)) {
            attendeeAdapter.setNotifyOnChange(false);
            attendeeAdapter.add(roster);
            attendeeAdapter.sort();
            attendeeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the menu for one attendee; the choices depend on whether the current user hosts or
     * presents, and on that attendee's audio and video state.
     */
    static void buildAttendeeMenu(ContextMenu menu, CallParticipant roster, int groupId) {
        if (roster != null) {
            // A participant for whom needsAttention is false gets no items at all.
            if (ParticipantGridAdapter.needsAttention(roster)) {
                ResponseState responseState = roster.getJoinState();

                // Invite again is offered to anyone who has not joined and has not responded,
                // whatever the current user's role.
                if (!roster.isJoined() && responseState == ResponseState.NO_RESPONSE) {
                    // Attendee hasn't been joined.
                    menu.add(groupId, 6, 0, R.string.Invite_again);
                }

                // Ordinary attendees get items only on their own entry.
                if (!MeetManager.isCurrentUserHost() && !MeetManager.isCurrentUserPresenter()) {
                    // Neither host nor presenter.
                    if (roster.isCurrentUser()) {
                        // With audio on, the entry shows Unmute when video is also on and Mute
                        // otherwise, plus Leave Audio. With audio off, Join Audio appears only if
                        // the mic is not muted.
                        if (roster.isAudioOn()) {
                            if (roster.isVideoOn()) {
                                menu.add(groupId, 5, 0, R.string.Unmute);
                            } else {
                                menu.add(groupId, 0, 0, R.string.Mute);
                            }
                            menu.add(groupId, 3, 0, R.string.Leave_Audio);
                        } else if (!roster.isMicMuted()) {
                            menu.add(groupId, 4, 0, R.string.Join_Audio);
                        }
                    }
                } else if (roster.isJoined()) {
                    // Host or presenter.

                    if (!roster.isScreenSharing()) {
                        // Roster isn't presenter.
                        menu.add(groupId, 1, 0, R.string.Make_Presenter);
                    }

                    // Mute All depends on the current user's own audio, not on the pressed
                    // participant's. If getMyRoster gives null, the item is left out.
                    CallParticipant myRoster = MeetManager.getMeetModel().getMyRoster();
                    if (myRoster != null && myRoster.isAudioOn()) {
                        // Audio is on for current user.
                        menu.add(groupId, 2, 0, R.string.Mute_All);
                    }

                    // On their own entry, hosts and presenters never see Mute and Unmute together,
                    // because Mute needs video off and Unmute needs video on. For example, a host
                    // with audio on who presses a joined attendee who is not screen sharing and
                    // has audio on and video off gets Make Presenter, Mute All and Mute.
                    if (roster.isAudioOn() && !roster.isVideoOn()) {
                        // Roster audio is on.
                        menu.add(groupId, 0, 0, R.string.Mute);
                    }

                    if (roster.isCurrentUser()) {
                        if (roster.isAudioOn()) {
                            if (roster.isVideoOn()) {
                                menu.add(groupId, 5, 0, R.string.Unmute);
                            }

                            menu.add(groupId, 3, 0, R.string.Leave_Audio);
                        } else if (!roster.isMicMuted()) {
                            menu.add(groupId, 4, 0, R.string.Join_Audio);
                        }
                    }
                }
            }
        }
    }

    /**
     * If InviteManager holds an invite callback, that callback gets the meet title and ID and no
     * dialog is shown. Otherwise a dialog shows the meet ID and offers email, plus SMS only on
     * devices with telephony.
     */
    private void inviteAttendees() {
        LiveSessionController liveSessionModel = MeetManager.getMeetModel();
        if (liveSessionModel == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(ApplicationDelegate.getContext());
        final View invites = inflater.inflate(R.layout.live_sharing_invite_attendees, null);

        final String meetId = liveSessionModel.getMeetId();
        if (InviteManager.getInstance().getInviteToMeetCallback() != null) {
            InviteManager.getInstance().getInviteToMeetCallback().onInviteToMeet(liveSessionModel.getMeetTitle(), meetId,
                    null);

        } else {
            TextView tv = (TextView) invites.findViewById(R.id.tv_invitation);
            tv.setText(meetId);

            ArrayList<Integer> items = new ArrayList<Integer>();
            items.add(R.string.Invite_via_Email);
            if (ActivityUtils.hasTelephony(ApplicationDelegate.getContext())) {
                items.add(R.string.Invite_via_SMS);
            }

            // The list holds string resource IDs, and InviteDialogListener compares against them
            // to choose the channel.
            MXAlertDialog.showCustomDialog(getActivity(), invites, items, new InviteDialogListener(this, meetId));
        }
    }

    final void updateColumnCount() {
        // For example, an adapter with one item gives 1 column, while five items give 2 on a phone
        // and 3 on a tablet. A null adapter falls through to the 2 or 3 column case.
        if (attendeeGrid != null) {
            // One column for fewer than two items, otherwise three columns on tablets and two on phones.
            if (attendeeAdapter != null && attendeeAdapter.getCount() < 2) {
                attendeeGrid.setNumColumns(1);
            } else {
                if (UiUtils.isTablet(ApplicationDelegate.getContext())) {
                    attendeeGrid.setNumColumns(3);
                } else {
                    attendeeGrid.setNumColumns(2);
                }
            }
        }
    }

}
