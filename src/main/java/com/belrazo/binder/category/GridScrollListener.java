/*
 * Hides thumbnails while the grid flings and shows them again when scrolling stops or follows a
 * touch.
 */
package com.belrazo.binder.category;

import android.widget.AbsListView;

class GridScrollListener implements AbsListView.OnScrollListener {

    private int scrollState;
    final BinderGridFragment fragment;

    GridScrollListener(BinderGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        // Only the fling state is neither idle nor touch scroll. Leaving it rebinds the visible
        // cells, so cells bound during the fling load their real images.
        if (this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            fragment.adapter.setHideThumbnails(true);
        } else {
            fragment.adapter.setHideThumbnails(false);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
