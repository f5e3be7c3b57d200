package com.belrazo.binder.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.member.ContactInfoFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.media.Messages.ContactRecord;
import com.belrazo.media.Messages.UserInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    /** Bob's profile, opened by a tap on his row of a contact list, as PeopleListFragment opens it. */
    private static Activity bobsProfile() {
        com.belrazo.binder.board.ContactItem contact = new com.belrazo.binder.board.ContactItem(ApplicationDelegate.getSdk());
        contact.setContact(ContactRecord.newBuilder().setSequence(1).setContactInfo(UserInfo2.newBuilder()
                .setFirstName("Bob").setAddress("bob@users.example").setPhoneNumber("+1 555 0100")
                .setAvatar("https://users.example/bob.png")).build());
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        UserContactModel.getInstance().setCurrentContact(new ContactItem<>(contact));
        ActivityUtils.startStackActivityWithFragmentName(list, MXStackActivity.class, ContactInfoFragment.class.getName(), null);
        return Robolectric.buildActivity(MXStackActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void aContactsProfileShowsItsPhoneNumber() {
        Activity profile = bobsProfile();

        assertEquals("+1 555 0100", ((TextView) profile.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void theMessageButtonWithNoSignedInUserLeavesNoProgressShown() {
        // no user is signed in to the SDK, so there are no contacts to start the chat from
        Activity profile = bobsProfile();

        profile.findViewById(R.id.btn_message).performClick();

        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
