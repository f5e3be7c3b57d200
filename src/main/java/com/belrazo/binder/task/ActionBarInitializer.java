/*
 * Sets up the action bar for the comments screen by clearing it, then putting a Close button on
 * the left and an Activities title.
 */
package com.belrazo.binder.task;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ActionBarInitializer implements ActionBarConfigurer {
    final CommentsFragment owner;

    ActionBarInitializer(CommentsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void configure(ActionBarView bar) {
        // Clear first so that nothing from an earlier screen's setup stays on the bar.
        bar.reset();
        bar.setLeftButtonText(R.string.Close);
        bar.setTitle(R.string.Activities);
    }
}
