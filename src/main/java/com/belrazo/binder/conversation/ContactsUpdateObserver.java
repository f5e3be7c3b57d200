/*
 * Relays CreateMeetModel contact list events to MeetOptionFragment, which adds this observer in
 * onCreate and removes it in onDestroy; an event of type 102 makes the fragment reload invited
 * members.
 */
package com.belrazo.binder.conversation;

import com.belrazo.binder.board.ContactListModel;

import java.util.Observable;
import java.util.Observer;

/**
 * Get notified when contacts are updated
 */
class ContactsUpdateObserver implements Observer {
    final MeetOptionFragment owner;

    ContactsUpdateObserver(MeetOptionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void update(Observable observable, Object data) {
        ContactListModel.ContactListEvent event = (ContactListModel.ContactListEvent) data;
        if (event.type == 102) {
            owner.loadInvitedMembers();
        }
    }
}
