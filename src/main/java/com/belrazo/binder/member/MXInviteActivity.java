/*
 * Invite screen that stacks an InviteMembersFragment above an InvitedMembersView strip. The invite
 * type selects a ContactListModel through ContactSourceFactory. On a fresh start the type comes
 * from the intent's "primary_fragment_args" bundle and the model's contacts are cleared. On
 * recreation the type comes from saved state. The strip observes that model until onDestroy.
 * Selecting or removing an invitee recomputes whether the action bar's invite button is enabled.
 */
package com.belrazo.binder.member;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.ContactListModel;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.contacts.ContactSourceFactory;
import com.belrazo.binder.contacts.InvitedMembersView;
import com.belrazo.binder.contacts.InviteMembersFragment;
import com.belrazo.binder.event.SelectMessage;

public class MXInviteActivity extends MXStackActivity implements InvitedMembersView.InviteeListener {
    private int inviteType;

    private InvitedMembersView invitedMembersView;
    private InviteMembersFragment invitationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stub's layout must be set before the viewStub.inflate() call further down.
        viewStub.setLayoutResource(R.layout.invited_members_view);

        // Clear the contacts
        if (savedInstanceState == null) {
            Intent intent = super.getIntent();
            if (intent != null) {
                Bundle arguments = intent.getBundleExtra("primary_fragment_args");
                if (arguments != null) {
                    // If the key is absent the type is 2. If the intent or its bundle is missing,
                    // inviteType keeps its field default of 0 and nothing is cleared.
                    inviteType = arguments.getInt("invite_type", 2);
                    ContactListModel model = ContactSourceFactory.forType(inviteType);
                    if (model != null) {
                        model.clearContacts();
                    }
                }
            }
        } else {
            // A recreated activity keeps the model's contacts and only restores the type. A
            // missing key reads as 0.
            inviteType = savedInstanceState.getInt("invite_type");
        }

        invitedMembersView = (InvitedMembersView) viewStub.inflate();
        invitedMembersView.setOnInviteeListener(this);

        // For a type the factory cannot map, the model is null and the strip observes nothing.
        ContactListModel model = ContactSourceFactory.forType(inviteType);
        if (model != null) {
            model.addObserver(invitedMembersView);
        }

        SharedInstances.getSharedInstance().register(this);
    }

    @com.squareup.otto.Subscribe
    public void onUserContactEvent(SelectMessage event) {
        switch (event.getCode()) {
            case 5:
                // Code 5 data is cast to the contacts ContactItem that the strip uses to refresh
                // one avatar.
                ContactItem contactItem = (ContactItem)event.getData();
                invitedMembersView.updateAvatar(contactItem);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 10 with RESULT_OK also closes this activity.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            super.finish();
        }
    }

    @Override
    protected void pushInitialFragment(Bundle savedInstanceState) {
        // On recreation the fragment is not instantiated again. The restored one is found by the
        // same tag it was pushed under.
        if (savedInstanceState == null) {
            Intent intent = super.getIntent();
            Bundle arguments = (intent != null ? intent.getBundleExtra("primary_fragment_args") : null);
            invitationFragment = (InviteMembersFragment) Fragment.instantiate(this, InviteMembersFragment.class.getName(), arguments);
            super.push(invitationFragment, "invite_fragment");
        } else {
            invitationFragment = (InviteMembersFragment) super.findFragmentByTag("invite_fragment");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that recreation selects the same ContactListModel.
        outState.putInt("invite_type", inviteType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The same inviteType must be used here so the observer is removed from the model it was
        // added to.
        ContactListModel model = ContactSourceFactory.forType(inviteType);
        if (model != null) {
            model.deleteObserver(invitedMembersView);
        }
        SharedInstances.getSharedInstance().unregister(this);
    }

    /**
     * Inviting is allowed only when a model exists and holds at least one contact.
     */
    private boolean canInvite() {
        ContactListModel model = ContactSourceFactory.forType(inviteType);
        return (model != null && !model.isEmpty());
    }

    @Override
    public void onInviteeSelected(ContactItem invitee) {
        InviteMemberController.getInstance().setActionBarButton(mActionBar, inviteType, canInvite());
    }

    @Override
    public void onInviteeRemoved(ContactItem invitee) {
        ContactListModel model = ContactSourceFactory.forType(inviteType);
        if (model != null) {
            // The invitee is taken out of the model before the button state is recomputed, so
            // canInvite sees the updated count.
            model.removeContactSilently(invitee);
        }
        InviteMemberController.getInstance().setActionBarButton(mActionBar, inviteType, canInvite());
    }
}
