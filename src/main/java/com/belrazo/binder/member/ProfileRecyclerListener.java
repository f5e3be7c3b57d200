/*
 * Recycler listener for the profile list that takes no action when a row view moves to the scrap
 * heap.
 */
package com.belrazo.binder.member;

import android.view.View;
import android.widget.AbsListView;

class ProfileRecyclerListener implements AbsListView.RecyclerListener {
    final MemberProfileBase owner;

    ProfileRecyclerListener(final MemberProfileBase owner) {
        this.owner = owner;
    }

    @Override
    public void onMovedToScrapHeap(final View view) {
    }
}
