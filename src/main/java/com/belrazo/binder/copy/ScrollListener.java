/*
 * Turns thumbnail loading off in the picker's adapter while the list moves, and back on when it
 * settles, rebinding rows then so they get their thumbnails. It writes into fragment.adapter
 * directly, so it must only receive events while that adapter exists.
 */
package com.belrazo.binder.copy;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {
    private int scrollState;

    private final PageCopyBaseFragment fragment;

    ScrollListener(PageCopyBaseFragment pageCopyBaseFragment) {
        this.fragment = pageCopyBaseFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Idle: thumbnails come back and the list rebinds; any other state suppresses
        // them.
        if (this.scrollState == SCROLL_STATE_IDLE) {
            fragment.adapter.setHideSubtitle(false);
            fragment.adapter.notifyDataSetChanged();
        } else {
            // No notify happens here, so rows already on screen keep their thumbnails and only
            // rows bound during the scroll go without.
            fragment.adapter.setHideSubtitle(true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
