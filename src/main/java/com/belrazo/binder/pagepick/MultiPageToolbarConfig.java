/*
 * Sets up the action bar for the multi-page picker: a fixed title, a Done label on the right, and
 * on the left either a Back button or a Cancel label, chosen by the fragment's noBack flag.
 */
package com.belrazo.binder.pagepick;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class MultiPageToolbarConfig implements ActionBarConfigurer {

    final PageMultiSelectFragment fragment;

    MultiPageToolbarConfig(PageMultiSelectFragment mfragment) {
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

        actionBarView.setRightButtonText(R.string.Done);
    }
}
