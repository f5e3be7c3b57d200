/*
 * Sets up the Dropbox login screen's action bar: a Dropbox title, no left button, and a right
 * button labelled with the platform's cancel text.
 */
package com.belrazo.binder.cloud.dropbox;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class DropboxActionBarConfig implements ActionBarConfigurer {
    final DropboxLoginFragment owner;

    DropboxActionBarConfig(DropboxLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void configure(ActionBarView actionbar) {
        actionbar.setTitle(R.string.Dropbox);
        actionbar.hideLeftButton();
        actionbar.setRightButtonText(android.R.string.cancel);
    }
}
