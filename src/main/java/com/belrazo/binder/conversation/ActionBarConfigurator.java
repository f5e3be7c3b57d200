/*
 * Sets up the action bar for the page picker. It uses the Select_Page string as the title and the
 * blue back-arrow drawable as the navigation icon, and it shows the back button.
 * PagesFragment.createConfigurer builds a new one on each call.
 */
package com.belrazo.binder.conversation;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ActionBarConfigurator implements ActionBarConfigurer {
    final PagesFragment pagesFragment;

    ActionBarConfigurator(PagesFragment fragment) {
        pagesFragment = fragment;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        actionBarView.setTitle(R.string.Select_Page);
        actionBarView.setNavigationIcon(R.drawable.blue_navigation_back);
        actionBarView.showBackButton();
    }
}
