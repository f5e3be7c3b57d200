/*
 * Sets up the profile action bar for MemberProfileBase: the title is always Profile, and
 * enableClose chooses between a right Close button with no left button and a left Back button with
 * no right button.
 */
package com.belrazo.binder.member;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ProfileActionBarConfig2 implements ActionBarConfigurer {
    final MemberProfileBase owner;
    final boolean enableClose;


    ProfileActionBarConfig2(final MemberProfileBase owner, final boolean enableClose) {
        this.owner = owner;
        this.enableClose = enableClose;
    }

    @Override
    public void configure(final ActionBarView actionBar) {
        actionBar.setTitle(R.string.Profile);

        if (this.enableClose) {
            actionBar.hideLeftButton();
            actionBar.setRightButtonText(R.string.Close);
        } else {
            actionBar.setLeftButtonText(R.string.Back);
            actionBar.hideRightButton();
        }
    }
}
