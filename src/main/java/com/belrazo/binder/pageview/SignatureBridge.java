/*
 * Passes each configure call straight to its SignatureFragment's setupActionBar, which sets the
 * action bar title and the Cancel and Done buttons.
 */
package com.belrazo.binder.pageview;

import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class SignatureBridge implements ActionBarConfigurer {
    final SignatureFragment owner;

    SignatureBridge(SignatureFragment signatureFragment) {
        owner = signatureFragment;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        owner.setupActionBar(actionBarView);
    }
}
