/*
 * Watches the task list's scrolling and hides the soft keyboard tied to the fragment's search
 * field once a scroll starts; position updates during a scroll are ignored.
 */
package com.belrazo.binder.task;

import android.widget.AbsListView;

import com.belrazo.binder.util.ActivityUtils;

class ListScrollListener implements AbsListView.OnScrollListener
{
    final TaskListFragment3 fragment;

    ListScrollListener(TaskListFragment3 fragment)
    {
        this.fragment = fragment;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Any non-idle scroll state hides the keyboard.
        if (scrollState != SCROLL_STATE_IDLE)
        {
            // Reads searchField at call time, so it uses whatever field onViewCreated found.
            ActivityUtils.hideKeyboard(this.fragment.getActivity(), this.fragment.searchField);
        }
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCmount)
    {
    }
}
