/*
 * Keeps a BinderConversationFragment's tab group in step with its pager and finishes the activity
 * when a drag on the first page ends without the pager moving. onPageSelected maps the selected
 * page's container id to its tab button. onPageScrollStateChanged records whether settling
 * followed the last drag and checks that on idle.
 */
package com.belrazo.binder.conversation;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.belrazo.binder.R;

/**
 * We need this Listener to finish the activity when we swipe the pager left.
 */
class TopicPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Cleared when a drag starts and set once the pager settles; begins as false.
     */
    private boolean settling;
    final BinderConversationFragment owner;

    TopicPageChangeListener(BinderConversationFragment owner) {
        this.owner = owner;
        settling = false;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        if ((owner.pagerAdapter != null) && (owner.tabGroup != null)) {
            View view = owner.pagerAdapter.getItemView(i);
            if (view != null) {
                int viewId = view.getId();
                // Pages with any other container id leave the tab selection unchanged.
                if (viewId == R.id.chat_container) {
                    owner.tabGroup.check(R.id.btn_chat);
                } else if (viewId == R.id.pages_container) {
                    owner.tabGroup.check(R.id.btn_pages);
                } else if (viewId == R.id.todo_list_container) {
                    owner.tabGroup.check(R.id.btn_todo);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
        case ViewPager.SCROLL_STATE_DRAGGING: {
            settling = false;
            break;
        }
        case ViewPager.SCROLL_STATE_SETTLING: {
            settling = true;
            break;
        }
        case ViewPager.SCROLL_STATE_IDLE: {
            // Idle on page 0 with no settling since the last drag means the drag let go without
            // the pager moving, as when pulling past the first page, so the activity finishes.
            // Settling back to page 0 from page 1 sets settling and keeps it open.
            if ((owner.pager.getCurrentItem() == 0) && !settling) {
                owner.getActivity().finish();
            }
        }
        }
    }
}
