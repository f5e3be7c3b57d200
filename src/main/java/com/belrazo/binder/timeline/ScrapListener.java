/*
 * Set as the timeline list's recycler listener; its scrap-heap callback takes no action on views
 * leaving the screen.
 */
package com.belrazo.binder.timeline;

import android.view.View;
import android.widget.AbsListView;

class ScrapListener implements AbsListView.RecyclerListener {
    final TimelineFragment fragment;

    ScrapListener(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
    }
}
