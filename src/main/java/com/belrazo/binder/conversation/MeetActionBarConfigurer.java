/*
 * Sets up the action bar of the meet option screen with an Invite title, a Cancel left button and
 * a Start Meet right button whose text is orange.
 */
package com.belrazo.binder.conversation;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class MeetActionBarConfigurer implements ActionBarConfigurer {
    final MeetOptionFragment owner;

    MeetActionBarConfigurer(MeetOptionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void configure(ActionBarView view) {
        // The colour is looked up through ApplicationDelegate each time the bar is configured.
        view.setRightButtonTextColor(ApplicationDelegate.getColor(R.color.belrazo_orange));
        view.setTitle(R.string.Invite);
        view.setLeftButtonText(R.string.Cancel);
        view.setRightButtonText(R.string.Start_Meet);
    }
}
