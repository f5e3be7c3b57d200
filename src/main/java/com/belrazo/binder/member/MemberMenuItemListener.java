/*
 * Handles the member popup built by BaseMemberListFragment.buildMemberMenu, whose item ids are
 * string resource ids. Each click reads the member that was stored in UserContactModel when the
 * row was tapped, then calls back into the fragment. The actions are: open the profile, switch the
 * member to viewer or editor, or show a remove confirmation. The confirmation dialog uses code
 * 152, the same code processEvent handles by removing the selected member. A Reinvite id invites
 * the member's email through the fragment's controller. Every branch returns false.
 */
package com.belrazo.binder.member;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.widget.InputDialogFragment;

/**
 * Listener to handle the menu-item click event of member item views
 */
class MemberMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final BaseMemberListFragment fragment;

    MemberMenuItemListener(BaseMemberListFragment f) {
        fragment = f;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        BoardUserProfile bu = UserContactModel.getInstance().getSelectedItem();
        final int id = item.getItemId();

        if (id == R.string.Profile) {//View the profile
            fragment.openMemberProfile();
        } else if (R.string.Make_as_Viewer == id) {
            fragment.makeMemberViewer(bu);
        } else if (R.string.Make_as_Editor == id) {
            fragment.makeMemberEditor(bu);
        } else if (R.string.Remove == id) {
            if (bu != null) {
                // The confirmation text names the member through ContactItem.nameOf. When no
                // member is selected, no dialog is shown.
                String formatter = ApplicationDelegate.getFormattedString(R.string.Do_you_want_to_stop_sharing_this_binder_with, ContactItem.nameOf(bu));
                InputDialogFragment.showDialogWithDefaultCancel(fragment.getFragmentManager(),
                    null,
                    152,
                    null,
                    formatter,
                    R.string.Remove);
            }
        } else if (id == R.string.Reinvite) {
            if (fragment.controller != null && bu != null) {
                fragment.controller.inviteUser(bu.getUserEmail());
            }
        }

        return false;
    }
}
