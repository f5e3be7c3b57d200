/*
 * Action bar for SelectBinderFragment2. It shows a Select binder title, no left button, and a
 * Cancel text button on the right.
 */
package com.belrazo.binder.member;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class SelectBinderActionBarConfig implements ActionBarConfigurer {
    final SelectBinderFragment2 fragment;

    SelectBinderActionBarConfig(SelectBinderFragment2 selectBinderFragment2) {
        super();
        this.fragment = selectBinderFragment2;
    }

    @Override
    public void configure(ActionBarView view) {
        view.setTitle(R.string.Select_binder);
        view.hideLeftButton();
        view.showRightTextButton(R.string.Cancel);
    }
}
