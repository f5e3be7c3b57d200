/*
 * Hides thumbnails in the fragment's adapter while the grid scrolls or flings, and shows them
 * again once scrolling stops. The grid is redrawn only on that return to idle.
 */
package com.belrazo.binder.conversation;

import android.widget.AbsListView;

class PageScrollListener implements AbsListView.OnScrollListener {
    final BoardPagesFragment fragment;
    private int scrollState;

    PageScrollListener(BoardPagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            fragment.adapter.setHideThumbnails(false);
            // Redraws so the visible cells are drawn again with thumbnails shown.
            fragment.adapter.notifyDataSetChanged();
        } else {
            fragment.adapter.setHideThumbnails(true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
