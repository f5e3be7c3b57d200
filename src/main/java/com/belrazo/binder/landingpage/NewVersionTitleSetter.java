/*
 * Sets an action bar's title from the NewVersionFragment it was built for. The title is read when
 * configure runs, not when the setter is created.
 */
package com.belrazo.binder.landingpage;

import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class NewVersionTitleSetter implements ActionBarConfigurer {

    final NewVersionFragment owner;

    NewVersionTitleSetter(NewVersionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void configure(final ActionBarView actionBarView) {
        actionBarView.setTitle(owner.getTitleText());
    }

}
