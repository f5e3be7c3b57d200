/*
 * Comparator that puts InvitedMemberAdapter's invite placeholder after every other contact and
 * treats every other pair as equal, so a stable sort keeps those contacts in their existing order.
 */
package com.belrazo.binder.calendar;

import com.belrazo.binder.contacts.ContactItem;

import java.util.Comparator;

class ContactComparator implements Comparator<ContactItem<?>> {

    private final InvitedMemberAdapter outer;

    ContactComparator(InvitedMemberAdapter outer)
    {
        this.outer=outer;
    }

    @Override
    public int compare(ContactItem<?> lhs, ContactItem<?> rhs) {
        return this.compareContacts(lhs, rhs);
    }

    public int compareContacts(ContactItem<?> lhs, ContactItem<?> rhs) {
        // The check is by reference. If both sides are the placeholder, this still returns 1.
        if(lhs==InvitedMemberAdapter.INVITE_ITEM)
            return 1;
        else if(rhs==InvitedMemberAdapter.INVITE_ITEM)
            return -1;
        return 0;
    }
}
