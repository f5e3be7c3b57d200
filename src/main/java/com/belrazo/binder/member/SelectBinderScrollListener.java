/*
 * Sets the scrolling flag on the SelectBinderFragment2 adapter from the list's scroll state, so
 * image loading waits until scrolling stops.
 */
package com.belrazo.binder.member;

import android.widget.AbsListView;

class SelectBinderScrollListener implements AbsListView.OnScrollListener {
    private int scrollState;
    final SelectBinderFragment2 owner;

    SelectBinderScrollListener(final SelectBinderFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        this.scrollState = scrollState;
        // Does nothing once the fragment has nulled its adapter; on idle it refreshes the list so
        // rows bound during the scroll load their images.
        if(owner.adapter != null) {
            if (this.scrollState == SCROLL_STATE_IDLE) {
                owner.adapter.setScrolling(false);
                owner.adapter.notifyDataSetChanged();
            } else {
                owner.adapter.setScrolling(true);
            }
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

    }
}
