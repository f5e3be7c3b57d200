/*
 * Adapts AbstractAudioFragment to ActionBarConfigurer: configure hands the given bar to the
 * fragment's setupActionBar, which sets the title and the Cancel and Done buttons.
 */
package com.belrazo.binder.pageview;

import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

/* Delegates to parent for setupActionBar
 */
class ActionBarDelegate implements ActionBarConfigurer {
    final AbstractAudioFragment fragment;

    ActionBarDelegate(AbstractAudioFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void configure(ActionBarView actionBar) {
        fragment.setupActionBar(actionBar);
    }
}
