/*
 * Fills the attendee grid's long-press menu. It finds the pressed participant through the owning
 * fragment's grid and passes it to MeetControlFragment.buildAttendeeMenu under group 100, which
 * onContextItemSelected later matches.
 */
package com.belrazo.binder.livemeet;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.board.CallParticipant;

class AttendeeContextMenuListener implements View.OnCreateContextMenuListener {
    final MeetControlFragment fragment;

    AttendeeContextMenuListener(MeetControlFragment meetControlFragment) {
        super();
        this.fragment = meetControlFragment;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (fragment.attendeeGrid != null) {
            int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            CallParticipant attendee = (CallParticipant) fragment.attendeeGrid.getItemAtPosition(position);
            // The invite row and empty positions get no menu items.
            if (attendee != null && attendee != ParticipantGridAdapter.inviteRow) {
                MeetControlFragment.buildAttendeeMenu(menu, attendee, 100);
            }
        }
    }
}
