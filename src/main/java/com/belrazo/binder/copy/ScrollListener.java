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
        // State 0 is idle: thumbnails come back and the list rebinds; any other state suppresses
        // them.
        if (this.scrollState == 0) {
            fragment.adapter.setHideSubtitle(false);
            fragment.adapter.notifyDataSetChanged();
        } else {
            fragment.adapter.setHideSubtitle(true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
