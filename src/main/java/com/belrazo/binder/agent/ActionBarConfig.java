/*
 * Sets up the action bar for the agent login screen with a Desktops title, a back button and a
 * Cancel text on the right side.
 */
package com.belrazo.binder.agent;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ActionBarConfig implements ActionBarConfigurer {
    final AgentLoginFragment fragment;

    ActionBarConfig(final AgentLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void configure(ActionBarView view) {
        view.setTitle(R.string.Desktops);
        view.showBackButton();
        view.setRightText(R.string.Cancel);
    }
}
