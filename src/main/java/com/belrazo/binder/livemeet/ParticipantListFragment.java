/*
 * Shows the meet's participants in a list and lets the user act on them through a context menu, an
 * invite dialog and a mute-all footer. The adapter is created in onCreate, filled from the meet
 * model's rosters in onViewCreated, and kept current by roster events from MeetEventBus, which the
 * fragment subscribes to for its whole life. Menu choices in group 101 resolve the chosen row by
 * position and call the meet model; on tablets the menu items route back here through
 * ParticipantMenuListener. onDestroy unregisters and drops the adapter, so later event handlers
 * check it for null.
 */
package com.belrazo.binder.livemeet;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.InviteManager;
import com.belrazo.binder.R;
import com.belrazo.binder.board.CallParticipant;
import com.belrazo.binder.board.LiveSessionController;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.MXAlertDialog;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class ParticipantListFragment extends BaseListFragment implements View.OnClickListener, ActionBarConfigurerProvider {
    private ParticipantListAdapter adapter;
    private View footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before any view exists, means roster events can arrive while
        // footerView is still unset; the handlers guard footerView and the adapter.
        MeetEventBus.register(this);
        // Uses the application context, so the adapter does not hold the activity.
        adapter = new ParticipantListAdapter(ApplicationDelegate.getContext());
    }


    @Override
    public void onDestroy() {
        MeetEventBus.unregister(this);
        // Releases the cells ViewRecycler tracked for this adapter before the reference is
        // dropped.
        ViewRecycler.releaseViews(adapter);
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A tap opens the same context menu as a long press.
        l.showContextMenuForChild(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_participant_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LiveSessionController mainSession = MeetManager.getMeetModel();
        // Without a meet model there is nothing to show, so the activity closes and the list
        // adapter is never set.
        if (mainSession == null) {
            // finish current activity
            getActivity().finish();
            return;
        }

        List<CallParticipant> list = mainSession.getAllRosters();
        if (list != null && !list.isEmpty()) {
            // Sorted once after the bulk add; an empty or null roster leaves the adapter empty.
            adapter.addAll(list);
            adapter.sort();
        }
        super.setListAdapter(adapter);
        // Makes this fragment build the context menu for list rows.
        super.getListView().setOnCreateContextMenuListener(this);

        Button button = (Button) view.findViewById(R.id.btn_mute_all);
        button.setOnClickListener(this);

        footerView = view.findViewById(R.id.footer);
        // The mute-all footer starts visible only for host or presenter; updateParticipant later
        // changes it for the current user.
        if(mainSession.isAttendee() || mainSession.isPresenter()){
            footerView.setVisibility(View.VISIBLE);
        }else{
            footerView.setVisibility(View.GONE);
        }
    }

    @com.squareup.otto.Subscribe
    public void onRosterEvent(MeetEventBus.MeetRosterEvent event) {
        // Event types 1025 to 1028 map to add, update, remove and resort; any other type
        // is ignored.
        switch (event.getType()) {
            case 1025:
                addParticipant(event.meetUser);
                break;

            case 1026:
                updateParticipant(event.meetUser);
                break;

            case 1027:
                removeParticipant(event.meetUser);
                break;

            case 1028:
                refreshList();
                break;
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        CallParticipant item = (CallParticipant) getListView().getItemAtPosition(contextMenuInfo.position);
        if (item == null) { // an invalid position
            return;
        }

        // Group id 101 is what onContextItemSelected checks to claim the selection.
        MeetControlFragment.buildAttendeeMenu(menu, item, 101);
        // On tablets each item gets an explicit click listener that forwards to
        // onContextItemSelected.
        if(UiUtils.isTablet(ApplicationDelegate.getContext())){
            ParticipantMenuListener menuListener = new ParticipantMenuListener(this);
            int size = menu.size();
            for(int i = 0; i < size; i++) {
                menu.getItem(i).setOnMenuItemClickListener(menuListener);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() != 101) { // its not from my menu, return super
            return super.onContextItemSelected(item);
        }

        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Item ids 0 to 6 come from buildAttendeeMenu; each handled id returns true except
        // re-invite, which continues to the superclass.
        switch (item.getItemId()) {
            case 0: // context menu mute
                muteParticipant(contextMenuInfo);
                return true;

            case 1: // context menu make presenter
                makePresenter(contextMenuInfo);
                return true;

            case 2: // context menu mute all
                muteAll();
                return true;

            case 3: // context menu leave audio
                MeetManager.getMeetModel().leaveAudioSession();
                return true;

            case 4: // context menu dial in
                MeetManager.getMeetModel().showDialInOptions();
                return true;

            case 5: // unmute
                unmute(contextMenuInfo);
                return true;

            case 6: // re-invite
                if (super.isVisible()) {
                    CallParticipant user = (CallParticipant)getListView().getItemAtPosition(contextMenuInfo.position);
                    MeetManager.reinviteAttendee(user);
                }
                break;
        }

        return super.onContextItemSelected(item);
    }

    private void muteParticipant(AdapterView.AdapterContextMenuInfo contextMenuInfo) {
        // Each action helper acts only while the fragment is visible and looks up the row again by
        // the menu's position.
        if (super.isVisible()) {
            CallParticipant user = (CallParticipant)getListView().getItemAtPosition(contextMenuInfo.position);
            MeetManager.getMeetModel().muteRoster(user);
        }
    }

    private void unmute(AdapterView.AdapterContextMenuInfo contextMenuInfo) {
        if (super.isVisible()) {
            // The menu info is not used; unmute always targets the local user.
            MeetManager.getMeetModel().unmuteMyself();
        }
    }

    private void makePresenter(AdapterView.AdapterContextMenuInfo contextMenuInfo) {
        if (super.isVisible()) {
            CallParticipant user = (CallParticipant)getListView().getItemAtPosition(contextMenuInfo.position);
            MeetManager.getMeetModel().changePresenter(user);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_left_text) { // cancel
            closeScreen();

        } else if (R.id.btn_right_image == id) { // invite user
            showInviteDialog();

        } else if (R.id.btn_mute_all == id) { // mute all
            muteAll();
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean isFullScreen) {
        return new ParticipantActionBar(this);
    }

    private void refreshList() {
        if (adapter != null) {
            // Notification is paused during the sort and sent once afterwards.
            adapter.setNotifyOnChange(false);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    private void removeParticipant(CallParticipant user) {
        if (adapter != null) {
            adapter.remove(user);
        }
    }

    private void updateParticipant(CallParticipant meetUser) {
        if (meetUser != null){
            // Only the current user's own update changes the footer, which shows while that user
            // is muted or screen sharing and hides otherwise.
            if(meetUser.isCurrentUser()) {
                if(meetUser.isMuted() || meetUser.isScreenSharing()) {
                    if(footerView != null && footerView.getVisibility() != View.VISIBLE) {
                        footerView.setVisibility(View.VISIBLE);
                    }

                }else {
                    if(footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                }
            }

            if (adapter != null) {
                adapter.setNotifyOnChange(false);
                // A participant not found by timestamp is added and the list resorted; a
                // participant already listed only triggers a redraw, without resorting.
                CallParticipant old = adapter.findById(meetUser.getTimestamp());
                if(old == null) {
                    adapter.add(meetUser);
                    adapter.sort();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void addParticipant(CallParticipant user) {
        if (user != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            // Each add resorts the list so the new row takes its ordered place.
            adapter.add(user);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    private void closeScreen() {
        ActivityUtils.finishStackActivity(getActivity());
    }

    private void showInviteDialog() {
        LiveSessionController mainSession = MeetManager.getMeetModel();
        if (mainSession != null) {
            View dialogView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.live_sharing_invite_attendees, null);
            // The meet id serves as the invite text for the callback, the dialog label and the
            // messages.
            String inviteText = mainSession.getMeetId();
            // When an invite callback is registered, it takes over entirely and no dialog is
            // shown.
            if(InviteManager.getInstance().getInviteToMeetCallback() != null){
                InviteManager.getInstance().getInviteToMeetCallback().onInviteToMeet(mainSession.getMeetTitle(), inviteText, null);
            }else {
                ((TextView) dialogView.findViewById(R.id.tv_invitation)).setText(inviteText);

                ArrayList<Integer> list = new ArrayList<>();
                list.add(R.string.Invite_via_Email);
                // SMS is offered only on devices with telephony, while email is always offered.
                if (ActivityUtils.hasTelephony(ApplicationDelegate.getContext())) {
                    list.add(R.string.Invite_via_SMS);
                }
                // The listener receives the title resource id of the chosen option.
                MXAlertDialog.showCustomDialog(getActivity(), dialogView, list, new InviteDialogListener2(this, inviteText));
            }
        }
    }

    private void muteAll() {
        MeetManager.getMeetModel().muteAll();
    }
}
