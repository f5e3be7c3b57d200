/*
 * Profile action bar. The title is always Profile. Invite types 7 and 4 get a Back button on the
 * left and no right button; every other type gets only a Close button on the right.
 */
package com.belrazo.binder.member;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ProfileActionBarConfig implements ActionBarConfigurer {
    final ProfileFragment fragment;

    ProfileActionBarConfig(ProfileFragment profileFragment) {
        super();
        this.fragment = profileFragment;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        actionBarView.setTitle(R.string.Profile);
        // inviteType is read from the fragment's arguments in ProfileFragment.onCreate.
        switch (this.fragment.inviteType) {
        case 7:
        case 4:
            actionBarView.showLeftTextButton(R.string.Back);
            actionBarView.hideRightButton();
            break;
        default:
            actionBarView.hideLeftButton();
            actionBarView.showRightTextButton(R.string.Close);
            break;
        }
    }
}
