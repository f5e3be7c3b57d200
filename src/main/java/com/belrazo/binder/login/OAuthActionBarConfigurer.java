/*
 * Sets up the action bar for OAuthLoginFragment: the title comes from the fragment's Belrazo_OAuth
 * string, and the right button shows the platform cancel label.
 */
package com.belrazo.binder.login;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class OAuthActionBarConfigurer implements ActionBarConfigurer {

    final OAuthLoginFragment fragment;

    OAuthActionBarConfigurer(OAuthLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        actionBarView.setTitle(fragment.getString(R.string.Belrazo_OAuth));
        actionBarView.setRightButtonText(android.R.string.cancel);
    }
}
