/*
 * Handles a tap on an invitee avatar: it removes that avatar from the InvitedMembersView, tells
 * the view's listener (if one is set) that this member was removed, and hides the keyboard.
 */
package com.belrazo.binder.contacts;

import android.view.View;

import com.belrazo.binder.util.UiUtils;

class InvitedMemberClickListener implements View.OnClickListener {
    final InvitedMembersView view;
    final ContactItem member;

    InvitedMemberClickListener(InvitedMembersView view, ContactItem member) {
        this.view = view;
        this.member = member;
    }

    @Override
    public void onClick(View v) {
        view.removeAvatar(v);
        if (view.listener != null) {
            view.listener.onInviteeRemoved(member);
        }
        UiUtils.hideKeyboard(view.getContext(), v);

    }


}
