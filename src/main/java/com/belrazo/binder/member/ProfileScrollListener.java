/*
 * Toggles detail display in the profile's contact adapter around scrolling;
 * MemberProfileBase.loadSharedBinders attaches it only once that adapter exists.
 */
package com.belrazo.binder.member;

import android.widget.AbsListView;

class ProfileScrollListener implements AbsListView.OnScrollListener {
    private int scrollState;
    final MemberProfileBase owner;

    ProfileScrollListener(final MemberProfileBase owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        this.scrollState = scrollState;
        // Details are hidden as soon as scrolling starts and restored only when it stops, with a
        // refresh so the visible rows redraw with their details.
        if (this.scrollState == SCROLL_STATE_IDLE) {
            owner.contactAdapter.setHideDetails(false);
            owner.contactAdapter.notifyDataSetChanged();
        } else {
            owner.contactAdapter.setHideDetails(true);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

    }
}
