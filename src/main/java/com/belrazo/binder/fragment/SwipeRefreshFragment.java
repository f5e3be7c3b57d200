/*
 * Abstract fragment that wraps the view returned by its parent class in a SwipeRefreshLayout with
 * a four-color spinner. The layout asks canChildScrollUp before starting a pull, and the override
 * lets a pull begin only when the list is hidden or already at its top. onRefresh does nothing
 * here, and setRefreshing shows or hides the spinner.
 */
package com.belrazo.binder.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;

public abstract class SwipeRefreshFragment<T> extends BrowserFragment<T>
        implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View list = super.onCreateView(inflater, container, savedInstanceState);

        // Needs a non-null container, whose context builds the layout.
        swipeRefresh = new ScrollAwareSwipeLayout(container.getContext());
        swipeRefresh.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefresh.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // set up swipe to refresh
        swipeRefresh.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);
        swipeRefresh.setOnRefreshListener(this);

        return swipeRefresh;
    }

    /**
     * Valid only after onCreateView has created the layout.
     */
    public void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
    }

    private class ScrollAwareSwipeLayout extends SwipeRefreshLayout {

        public ScrollAwareSwipeLayout(Context context) {
            super(context);
        }

        @Override
        public boolean canChildScrollUp() {
            final ListView list = getListView();

            return list.getVisibility() == View.VISIBLE && canScrollUp(list);
        }

    }

    private static boolean canScrollUp(ListView listView) {
        boolean canScroll = false;
        // From API 14 the view's own scroll check is used, with -1 meaning upward; before that the
        // list can scroll up when its first visible row is past item 0 or sits above the top
        // padding, and an empty list counts as unable to scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            canScroll = ViewCompat.canScrollVertically(listView, -1);
        } else if (listView.getChildCount() > 0) {
            canScroll = listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0).getTop() < listView.getPaddingTop();
        }
        return canScroll;
    }

    @Override
    public void onRefresh() {

    }
}
