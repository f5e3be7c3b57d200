package com.belrazo.binder.contacts;

import java.util.Comparator;

/**
 * Orders by index letter with "@" first and "#" last. Two items with the same index letter
 * compare as equal.
 */
class ContactComparator implements Comparator {

    final ContactsAdapter adapter;

    ContactComparator(ContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object item1, Object item2) {
        return compareItems((ContactItem<?>) item1, (ContactItem<?>) item2);
    }

    public int compareItems(ContactItem<?> c0, ContactItem<?> c1) {
        if (c0.getIndexLetter().equals(c1.getIndexLetter())) {
            return 0;
        } else if (c0.getIndexLetter().equals("@") || c1.getIndexLetter().equals("#")) {
            return -1;
        } else if (c0.getIndexLetter().equals("#") || c1.getIndexLetter().equals("@")) {
            return 1;
        } else {
            return c0.getIndexLetter().compareTo(c1.getIndexLetter());
        }
    }

}
