/*
 * Sets up the dial-in screen's action bar with the Dial in title, no left button and a right
 * button labelled Close.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.ActionBarView;

class DialInActionBarConfig implements com.belrazo.binder.fragment.ActionBarConfigurer {
    final DialInFragment owner;

    DialInActionBarConfig(DialInFragment df) {
        owner = df;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        actionBarView.setTitle(R.string.Dial_in);
        actionBarView.hideLeftButton();
        actionBarView.setRightButtonText(R.string.Close);
    }
}
