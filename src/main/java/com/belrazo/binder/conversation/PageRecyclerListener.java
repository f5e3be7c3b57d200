/*
 * Receives grid item views as they move to the scrap heap; the callback does nothing with them and
 * only keeps the fragment.
 */
package com.belrazo.binder.conversation;

import android.view.View;
import android.widget.AbsListView;

class PageRecyclerListener implements AbsListView.RecyclerListener {
    final BoardPagesFragment fragment;

    PageRecyclerListener(BoardPagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMovedToScrapHeap(View view) {

    }
}
