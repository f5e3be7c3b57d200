/*
 * Configures the action bar for the member list. The title comes from the fragment's boardInfo
 * when it is set; then the bar is reset and given a Done right text. The fragment's
 * createConfigurer builds a new instance on each call.
 */
package com.belrazo.binder.member;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.widget.ActionBarView;

/**
 * Listener to handle the action-bar configuration of member-list page
 */
class MemberActionBarCallback implements ActionBarConfigurer {
    final BaseMemberListFragment fragment;

    MemberActionBarCallback(BaseMemberListFragment f) {
        fragment = f;
    }

    @Override
    public void configure(ActionBarView actionbar) {
        if (fragment.boardInfo != null) {
            actionbar.setTitle(BinderHelper.getBoardTitle(fragment.boardInfo));
        }
        actionbar.reset();
        actionbar.setRightText(R.string.Done);
    }
}
