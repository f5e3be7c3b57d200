/*
 * Configures the action bar for the binder email screen with an Email title and a visible left
 * button labelled Back.
 */
package com.belrazo.binder.conversation;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class EmailActionBarConfig implements ActionBarConfigurer {

    final BinderEmailFragment owner;

    EmailActionBarConfig(BinderEmailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void configure(ActionBarView bar) {
        bar.setTitle(R.string.Email);
        bar.setLeftButtonText(R.string.Back);
        bar.showLeftButton();
    }
}
