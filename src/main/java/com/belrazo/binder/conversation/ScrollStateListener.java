/*
 * When the user starts dragging the chat list, this clears input focus and clicks the add button
 * if it is checked, so it toggles back off. Other scroll states and scroll positions are ignored.
 */
package com.belrazo.binder.conversation;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {

    final ChatFragment owner;

    ScrollStateListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            owner.clearInputFocus();

            if (owner.addButton != null && owner.addButton.isChecked()) {
                owner.addButton.performClick();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
