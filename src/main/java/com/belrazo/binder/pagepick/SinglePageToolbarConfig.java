/*
 * Sets up the action bar for the single-page picker with the same title and Back-or-Cancel left
 * button as the multi-page one. It shows Done only outside choice mode 1, where tapping a page
 * already returns the result.
 */
package com.belrazo.binder.pagepick;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class SinglePageToolbarConfig implements ActionBarConfigurer {

    final PageSelectFragment fragment;

    SinglePageToolbarConfig(PageSelectFragment mfragment) {
        fragment = mfragment;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        actionBarView.setTitle(R.string.Select_Page);

        if (!fragment.noBack) {
            actionBarView.showBackButton(R.string.Back);
        } else {
            actionBarView.setLeftButtonText(R.string.Cancel);
        }

        if (fragment.getChoiceMode() != 1) {
            actionBarView.setRightButtonText(R.string.Done);
        }
    }
}
