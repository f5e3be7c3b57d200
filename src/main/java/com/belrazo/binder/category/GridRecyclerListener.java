/*
 * Set as the grid's recycler listener. It keeps the fragment it was given and does nothing when a
 * view moves to the scrap heap.
 */
package com.belrazo.binder.category;

import android.view.View;
import android.widget.AbsListView;

class GridRecyclerListener implements AbsListView.RecyclerListener {

    final BinderGridFragment fragment;

    GridRecyclerListener(BinderGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
    }
}
