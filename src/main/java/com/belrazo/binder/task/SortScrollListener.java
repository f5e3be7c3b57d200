/*
 * Hides the soft keyboard of the fragment's search field as soon as the task list starts scrolling
 * or flinging; a return to idle and per-frame scroll updates do nothing.
 */
package com.belrazo.binder.task;

import android.widget.AbsListView;

import com.belrazo.binder.util.ActivityUtils;

class SortScrollListener implements AbsListView.OnScrollListener {
    final TaskListFragment fragment;

    SortScrollListener(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            ActivityUtils.hideKeyboard(this.fragment.getActivity(), this.fragment.searchEdit);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleIndex, int visibleItemCount, int totalCount) {
    }
}
