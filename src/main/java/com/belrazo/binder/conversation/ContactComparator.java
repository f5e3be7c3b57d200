/*
 * Orders contact items for the meet member grid. MeetMemberAdapter.sortItems hands an instance to
 * the adapter's sort, and compare only delegates to compareContacts.
 */
package com.belrazo.binder.conversation;

import com.belrazo.binder.contacts.ContactItem;

import java.util.Comparator;

class ContactComparator implements Comparator<ContactItem<?>> {
    final MeetMemberAdapter adapter;

    ContactComparator(MeetMemberAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(ContactItem<?> lhs, ContactItem<?> rhs) {
        return compareContacts(lhs, rhs);
    }

    /**
     * The invite sentinel sorts last. Items with a null title sort after items that have a title.
     */
    public int compareContacts(ContactItem<?> item1, ContactItem<?> item2) {
        int result = 0;
        if (item1 == MeetMemberAdapter.inviteItem) {
            result = 1;
        } else if (item2 == MeetMemberAdapter.inviteItem) {
            result = -1;
        } else {
            String title1 = item1.getTitle();
            String title2 = item2.getTitle();
            if (title1 != null && title2 != null) {
                // String.compareTo is case-sensitive, so "Zoe" sorts before "amy" because
                // uppercase letters have lower code points.
                result = title1.compareTo(title2);
            } else if (title1 != title2) {
                result = title1 == null ? 1 : -1;
            }
        }
        return result;
    }
}
