/*
 * Configures the action bar for local file picking by setting its title to the Local string
 * resource.
 */
package com.belrazo.binder.fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.ActionBarView;

class LocalActionBarConfigurer implements ActionBarConfigurer {
    final LocalFilesFragment fragment;

    LocalActionBarConfigurer(LocalFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void configure(ActionBarView actionBar) {
        actionBar.setTitle(R.string.Local);
    }
}
