/*
 * Fills the meet info screen's action bar from the fragment's static meet. A scheduled meet gets
 * Cancel and Done, a meet starting soon gets Cancel and Join, and any other meet hides the left
 * button and shows Close. The integer passed with each right button becomes the tag that
 * MeetInfoFragment.onClick reads: 1 saves, 0 joins and 2 closes.
 */
package com.belrazo.binder.calendar;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.widget.ActionBarView;

class MeetActionBarConfig implements ActionBarConfigurer {

    final MeetInfoFragment fragment;

    MeetActionBarConfig(final MeetInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void configure(ActionBarView actionBar) {
        actionBar.setTitle(R.string.Meet_Info);
        // The scheduled check runs first, so a meet that is both scheduled and starting soon shows
        // Done rather than Join.
        if (BinderHelper.isScheduled(MeetInfoFragment.meet)) {
            actionBar.setLeftButtonText(R.string.Cancel);
            actionBar.setRightButtonText(R.string.Done, Integer.valueOf(1));
        } else if (BinderHelper.isMeetingSoon(MeetInfoFragment.meet)) {
            actionBar.setLeftButtonText(R.string.Cancel);
            actionBar.setRightButtonText(R.string.Join, Integer.valueOf(0));
        } else {
            actionBar.hideLeftButton();
            actionBar.setRightButtonText(R.string.Close, Integer.valueOf(2));
        }
    }
}
