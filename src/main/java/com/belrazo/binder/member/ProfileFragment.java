/*
 * Shows the profile of UserContactModel's selected BoardUserProfile. onCreate reads the invite
 * type, which ProfileActionBarConfig uses to choose the action bar buttons, and registers on the
 * shared bus; onDestroy unregisters. When the view is created the button panel is hidden for the
 * current user and the name, status, contact details, shared binders and presence are filled in.
 * The base class's primary id is the selected user's email, re-read on every call.
 */
package com.belrazo.binder.member;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.util.ActivityUtils;

public class ProfileFragment extends MemberProfileBase {
    /**
     * Package-private so that ProfileActionBarConfig can read it. The value is 0 when there are no
     * arguments or no "invite_type" key.
     */
    int inviteType;

    private BoardUserProfile contact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = readInviteType();
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedInstances.getSharedInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View buttonPanel = view.findViewById(R.id.button_panel);
        contact = UserContactModel.getInstance().getSelectedItem();
        // With no selected profile the panel stays visible and showContact does nothing.
        if (contact != null && contact.isCurrentUser()) {
            buttonPanel.setVisibility(View.GONE);
        } else {
            buttonPanel.setVisibility(View.VISIBLE);
        }

        showContact(contact);
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean isPrimary) {
        return new ProfileActionBarConfig(this);
    }

    private int readInviteType() {
        return (getArguments() != null ? getArguments().getInt("invite_type", 0) : 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left_text:
            ActivityUtils.popFragment(getActivity());
            break;
        default:
            super.onClick(v);
        }
    }

    @Override
    protected String getPrimaryId() {
        BoardUserProfile contact = UserContactModel.getInstance().getSelectedItem();
        return contact == null ? null : contact.getUserEmail();
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onUserContactEvent(SelectMessage event) {
        super.onUserContactEvent(event);
    }

    private void showContact(BoardUserProfile contact) {
        if (contact != null) {
            super.loadAvatar(contact);
            super.setNameText(ContactItem.nameOf(contact));
            // A non-admin is labelled as not verified, an admin who is a group member as Business,
            // and any other admin gets an empty status.
            if (!contact.isAdmin()) {
                super.setStatusText(String.format("(%s)", ApplicationDelegate.getString(R.string.Not_Verified)));
            } else if (contact.isGroupMember()) {
                super.setStatusText(String.format("(%s)", ApplicationDelegate.getString(R.string.Business)));
            } else {
                super.setStatusText("");
            }
            super.setEmailText(contact.getUserEmail());
            super.setPhoneText(contact.getUserPhone());
            // Shared binders are looked up by user id, while the email check uses the email
            // address.
            super.loadSharedBinders(contact.getUserId());
            super.checkEmailStatus(contact.getUserEmail());
            super.setAvatarPresence(contact.isOnline());
        }
    }
}
