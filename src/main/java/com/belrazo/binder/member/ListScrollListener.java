/*
 * Copies a list's scroll state into the adapter's scrolling flag. While the flag is set,
 * SelectBinderAdapter binds rows without loading images. Returning to idle clears the flag and
 * calls notifyDataSetChanged, so the visible rows bind again with their images.
 */
package com.belrazo.binder.member;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    final SelectBinderFragment fragment;
    private int scrollState;

    ListScrollListener(SelectBinderFragment selectBinderFragment) {
        super();
        this.fragment = selectBinderFragment;
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int i) {
        scrollState = i;
        // The adapter may not exist yet, and in that case scroll changes are ignored.
        if (this.fragment.adapter != null) {
            if (scrollState == SCROLL_STATE_IDLE) {
                this.fragment.adapter.setScrolling(false);
                this.fragment.adapter.notifyDataSetChanged();
            } else {
                this.fragment.adapter.setScrolling(true);
            }
        }
    }
}
