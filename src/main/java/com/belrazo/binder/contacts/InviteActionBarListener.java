/*
 * Hands action bar setup back to its InviteMembersFragment, which sets the title and buttons from
 * its invite type.
 */
package com.belrazo.binder.contacts;

import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class InviteActionBarListener implements ActionBarConfigurer {
    final InviteMembersFragment owner;

    InviteActionBarListener(InviteMembersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void configure(ActionBarView actionbar) {
        owner.setupActionBar(actionbar);
    }


}
