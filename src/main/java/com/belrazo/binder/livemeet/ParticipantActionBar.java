/*
 * Sets up the action bar of the participant screen with a Participants title, a Cancel text button
 * on the left and the invite image as the right button; it sets no click handlers itself.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ParticipantActionBar implements ActionBarConfigurer {
    final ParticipantListFragment fragment;

    ParticipantActionBar(ParticipantListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        actionBarView.setTitle(R.string.Participants);
        actionBarView.setLeftButtonText(R.string.Cancel);
        actionBarView.setRightButtonImage(R.drawable.participant_invite);
    }
}
