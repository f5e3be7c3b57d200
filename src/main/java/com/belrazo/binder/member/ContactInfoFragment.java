/*
 * Shows the profile of the contact that UserContactModel holds as current. In onCreate it
 * registers both as an observer of that model and on the shared event bus, and onDestroy removes
 * both. The screen is filled when the view is created and again whenever the model notifies with a
 * ContactItem. Bus events with code 5 reload the avatar and code 10 updates presence, but only
 * when the event names the contact stored in contactId. The ids the base class asks for are read
 * fresh from the current contact on every call.
 */
package com.belrazo.binder.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.util.ActivityUtils;

import java.util.Observable;
import java.util.Observer;

public class ContactInfoFragment extends MemberProfileBase implements Observer {
    /**
     * Set to getName() of the board contact last passed to showContact. Bus events are matched
     * against it, so it stays null until a contact has been shown.
     */
    private String contactId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserContactModel.getInstance().addObserver(this);
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCurrentContact();
    }

    private void showCurrentContact() {
        ContactItem contact = UserContactModel.getInstance().getCurrentContact();
        if (contact != null) {
            showContact(contact);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_right_text:
            ActivityUtils.popFragment(getActivity());
            break;
        default:
            super.onClick(v);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UserContactModel.getInstance().deleteObserver(this);
        SharedInstances.getSharedInstance().unregister(this);
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onUserContactEvent(SelectMessage event) {
        switch (event.getCode()) {
        case 5:
            final com.belrazo.binder.board.ContactItem newContact = extractContact((ContactItem) event.getData());
            // Code 5 wraps the board contact inside a contacts ContactItem. Events for any other
            // contact are ignored.
            if (newContact != null && TextUtils.equals(newContact.getName(), contactId)) {
                loadAvatar(newContact);
            }
            break;
        // Code 10 carries a board ContactItem whose availability has changed.
        case 10:
            final com.belrazo.binder.board.ContactItem user = (com.belrazo.binder.board.ContactItem) event.getData();
            if (user != null && TextUtils.equals(user.getName(), contactId)) {
                setAvatarPresence(user.isAvailable());
            }
            break;
        }
        // The base handler runs for every event code, after this class has done its own handling.
        super.onUserContactEvent(event);
    }

    /**
     * Returns null when the item is null or when its value is not a board ContactItem, so callers
     * need only a single null check.
     */
    private com.belrazo.binder.board.ContactItem extractContact(ContactItem contactItem) {
        if (contactItem == null)
            return null;

        Object value = contactItem.getValue();
        return (value instanceof com.belrazo.binder.board.ContactItem) ? (com.belrazo.binder.board.ContactItem) value : null;
    }

    @Override
    protected String getPrimaryId() {
        ContactItem c = UserContactModel.getInstance().getCurrentContact();
        return c == null ? null : c.getAliasOrName();
    }

    @Override
    protected String getSecondaryId() {
        ContactItem c = UserContactModel.getInstance().getCurrentContact();
        return c == null ? null : c.getEmail();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Model notifications can still arrive after detach, because the observer is only removed
        // in onDestroy. Those notifications are dropped here.
        if (super.isDetached()) {
            return;
        }
        if (data instanceof ContactItem) {
            showContact((ContactItem) data);
        }
    }

    private void showContact(ContactItem contact) {
        if (contact == null) {
            return;
        }
        // Only board ContactItem values are shown; any other value leaves the screen unchanged.
        if (contact.getValue() instanceof com.belrazo.binder.board.ContactItem) {
            com.belrazo.binder.board.ContactItem contactUser = (com.belrazo.binder.board.ContactItem) contact.getValue();
            String contactName = ContactItem.nameOf(contactUser);
            this.contactId = contactUser.getName();
            loadAvatar(contactUser);
            super.setNameText(contactName);
            // A contact that is not hidden is labelled as not verified. A hidden contact with
            // group membership gets a business label, and any other contact gets an empty status.
            if (!contactUser.isHidden()) {
                super.setStatusText(String.format("(%s)", ApplicationDelegate.getString(R.string.Not_Verified)));
            } else if (contactUser.hasGroupMembership()) {
                String busStatusStr;
                // A display name N and a display email E together give "(N/E)". If only one is
                // set, that one appears in parentheses. If neither is set, the generic Business
                // string is shown.
                if (!TextUtils.isEmpty(contactUser.getDisplayName()) && !TextUtils.isEmpty(contactUser.getDisplayEmail())) {
                    busStatusStr = String.format("(%s/%s)", contactUser.getDisplayName(), contactUser.getDisplayEmail());
                } else if (TextUtils.isEmpty(contactUser.getDisplayName()) && TextUtils.isEmpty(contactUser.getDisplayEmail())) {
                    busStatusStr = String.format("(%s)", ApplicationDelegate.getString(R.string.Business));
                } else {
                    busStatusStr = String.format("(%s)", TextUtils.isEmpty(contactUser.getDisplayName()) ? contactUser.getDisplayEmail() : contactUser.getDisplayName());
                }
                super.setStatusText(busStatusStr);
            } else {
                super.setStatusText("");
            }
            super.setEmailText(contact.getAliasOrName());
            // The phone field is filled from the contact's phone number.
            super.setPhoneText(contactUser.getContact() != null ? contactUser.getContact().getContactInfo().getPhoneNumber() : null);
            // Binders shared with this contact are looked up by the board contact's name, the same
            // value that is stored in contactId.
            super.loadSharedBinders(contactUser.getName());
            super.setAvatarPresence(contactUser.isAvailable());
            super.setSectionIcon(contact.getNodeType());
            // The email status is checked against the alias-or-name, the same string shown in the
            // email field.
            super.checkEmailStatus(contact.getAliasOrName());
        }
    }
}
