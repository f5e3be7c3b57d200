/*
 * Action bar setup for the profile editor: a Change title and a visible left button labelled Back,
 * created by ProfileEditorFragment.createConfigurer.
 */
package com.belrazo.binder.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ProfileEditorActionBarConfig implements ActionBarConfigurer {
    final ProfileEditorFragment owner;

     ProfileEditorActionBarConfig(ProfileEditorFragment fragment){
        this.owner = fragment;
    }

    @Override
    public void configure(ActionBarView actionbar) {
        actionbar.setTitle(R.string.Change);
        actionbar.setLeftButtonText(R.string.Back);
        actionbar.showLeftButton();
    }
}
