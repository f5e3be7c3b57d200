/*
 * Sets up the directory screen's action bar each time it is configured. It hands the bar to the
 * fragment and shows the title on top of the fragment's title stack. In invite mode it sets the
 * right button from the state of the selection list; otherwise it hides that button.
 */
package com.belrazo.binder.contacts;

import com.belrazo.binder.R;
import com.belrazo.binder.board.ContactListModel;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.member.InviteMemberController;
import com.belrazo.binder.widget.ActionBarView;

class BizDirectoryActionBarHandler implements ActionBarConfigurer {

    final BizDirectoryFragment fragment;

    BizDirectoryActionBarHandler(BizDirectoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        fragment.actionBar = actionBarView;
        // The first configure seeds the stack with the directory title, and later ones restore the
        // title of whichever group is open.
        if (fragment.titleStack.isEmpty()) {
            fragment.titleStack.push(fragment.getString(R.string.Business_Directory));
            actionBarView.setTitle(R.string.Business_Directory);
        } else {
            actionBarView.setTitle((CharSequence) fragment.titleStack.peek());
        }
        actionBarView.setLeftText(R.string.Back);
        if (fragment.isInviteMode()) {
            ContactListModel contactListModel = ContactSourceFactory.forType(fragment.getInviteType());
            // hasContact is false when no list exists for the invite type or when that list is
            // empty.
            boolean hasContact = contactListModel != null && !contactListModel.isEmpty();
            InviteMemberController.getInstance().setActionBarButton(actionBarView,
                    fragment.getInviteType(), hasContact);
        } else {
            actionBarView.hideRightText();
        }
    }

}
