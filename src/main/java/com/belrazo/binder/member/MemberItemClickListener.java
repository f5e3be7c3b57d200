package com.belrazo.binder.member;

import android.view.View;

/**
 * Listener to handle the click event of member item views
 */
class MemberItemClickListener implements View.OnClickListener {
    final BaseMemberListFragment fragment;

    MemberItemClickListener(BaseMemberListFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.onMemberClick(v);
    }
}
