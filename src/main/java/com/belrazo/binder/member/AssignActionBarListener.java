/*
 * Configures the action bar shown with the assignee list: a right-hand Close text button and the
 * Assign to title, with the owning fragment kept for reference.
 */
package com.belrazo.binder.member;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class AssignActionBarListener implements ActionBarConfigurer {

    final AssigneeListFragment fragment;

    AssignActionBarListener(AssigneeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        actionBarView.showRightTextButton(R.string.Close);
        actionBarView.setTitle(R.string.Assign_to);
    }
}
