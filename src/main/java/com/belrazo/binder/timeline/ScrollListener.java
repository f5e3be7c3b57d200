/*
 * Hides row avatars and the soft keyboard while the timeline list scrolls, and shows avatars again
 * once scrolling stops.
 */
package com.belrazo.binder.timeline;

import android.widget.AbsListView;

import com.belrazo.binder.util.ActivityUtils;

class ScrollListener implements AbsListView.OnScrollListener {
    private int scrollState;
    final TimelineFragment fragment;

    ScrollListener(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // The idle state shows avatars and redraws the rows.
        if (this.scrollState == SCROLL_STATE_IDLE) {
            this.fragment.adapter.setHideAvatars(false);
            this.fragment.adapter.notifyDataSetChanged();
            return;
        }
        // Any non-idle state, touch scrolling or fling, dismisses the keyboard from the search
        // field and hides avatars; no redraw is requested here, and the return above keeps the
        // idle case from reaching this.
        ActivityUtils.hideKeyboard(this.fragment.getActivity(), this.fragment.searchInput);
        this.fragment.adapter.setHideAvatars(true);
    }
}
