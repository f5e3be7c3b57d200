/*
 * Sets up the Save to picker's action bar with a Save to title, a Cancel left button and no right
 * button.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.ActionBarView;

class SaveToActionBarConfig implements com.belrazo.binder.fragment.ActionBarConfigurer {
    final SaveToBinderFragment owner;

    SaveToActionBarConfig(SaveToBinderFragment af) {
        owner = af;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        actionBarView.setTitle(R.string.Save_to);
        actionBarView.setLeftButtonText(R.string.Cancel);
        actionBarView.hideRightButton();
    }
}
