/*
 * Back-style action bar for SelectBinderFragment: a Select binder title and a Back button on the
 * left. It also hands the ActionBarView to the fragment, which onListItemClick uses to show or
 * hide the Invite button. Until configure runs, the fragment's actionBar is null and selection
 * changes leave the bar alone.
 */
package com.belrazo.binder.member;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class SelectBinderBackConfig implements ActionBarConfigurer {
    final SelectBinderFragment fragment;

    SelectBinderBackConfig(SelectBinderFragment selectBinderFragment) {
        super();
        this.fragment = selectBinderFragment;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        actionBarView.setTitle(R.string.Select_binder);
        actionBarView.showLeftTextButton(R.string.Back);
        this.fragment.actionBar = actionBarView;
    }
}
