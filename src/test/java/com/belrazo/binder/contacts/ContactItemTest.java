package com.belrazo.binder.contacts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The avatar initials and index letters the contact and member lists show. */
@RunWith(RobolectricTestRunner.class)
public class ContactItemTest {

    @Test
    public void initialsTakeOneLetterFromEachNamePart() {
        assertEquals("JS", ContactItem.initialsOf("john", "smith"));
        assertEquals("A#", ContactItem.initialsOf("Ann", null));
        assertEquals("#B", ContactItem.initialsOf("", "bell"));
        // A part that starts with neither a Latin letter nor an ideograph adds nothing.
        assertEquals("K", ContactItem.initialsOf("7eleven", "kim"));
    }

    @Test
    public void chineseNamesUseTheirPinyinInitial() {
        assertEquals("ZW", ContactItem.initialsOf("\u5f20", "\u738b"));
        assertEquals("L", ContactItem.pinyinInitial("a\u674e"));
        assertEquals("#", ContactItem.pinyinInitial("abc"));
        assertEquals("#", ContactItem.pinyinInitial(null));
    }
}
