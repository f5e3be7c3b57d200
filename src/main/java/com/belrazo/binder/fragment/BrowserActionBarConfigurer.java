/*
 * When the action bar is configured, lets the browser refresh its selection state and switch its
 * right button between Cancel and Import.
 */
package com.belrazo.binder.fragment;

import com.belrazo.binder.widget.ActionBarView;

class BrowserActionBarConfigurer implements ActionBarConfigurer {
    final BrowserFragment browser;

    BrowserActionBarConfigurer(BrowserFragment browser) {
        this.browser = browser;
    }

    @Override
    public void configure(ActionBarView actionBar) {
        // Called before the button update, so subclass selection hooks run first.
        this.browser.onSelectionChanged();
        this.browser.updateUploadButton();
    }
}
