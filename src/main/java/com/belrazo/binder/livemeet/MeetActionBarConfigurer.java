/*
 * Sets up the action bar for the join-meet screen with a title, a Cancel button on the left and an
 * orange Join Meet button on the right. MeetJoinFragment.onClick routes those left and right
 * button IDs to cancelling and joining.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class MeetActionBarConfigurer implements ActionBarConfigurer {

    final MeetJoinFragment fragment;

    MeetActionBarConfigurer(MeetJoinFragment meetJoinFragment) {
        super();
        this.fragment = meetJoinFragment;
    }

    @Override
    public void configure(ActionBarView actionBar) {
        actionBar.setTitle(R.string.Meet);
        actionBar.setLeftButtonText(R.string.Cancel);
        actionBar.setRightButtonTextColor(ApplicationDelegate.getColor(R.color.belrazo_orange));
        actionBar.setRightButtonText(R.string.Join_Meet);
    }

}
