/*
 * Builds the sorted cell list for the fragment's category off the main thread, then adds it to the
 * adapter on the main thread.
 */
package com.belrazo.binder.category;

import android.os.AsyncTask;

import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.LibraryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LoadBindersTask extends AsyncTask<Void, Void, List<CategoryChangeTracker>> {

    final BinderGridFragment fragment;

    LoadBindersTask(BinderGridFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected List<CategoryChangeTracker> doInBackground(Void... arg0) {
        return loadInBackground(arg0);
    }

    @Override
    protected void onPostExecute(List<CategoryChangeTracker> result) {
        showBoards(result);
    }

    protected List<CategoryChangeTracker> loadInBackground(Void... arg0) {
        List<CategoryChangeTracker> oldBoards = new ArrayList<CategoryChangeTracker>();

        // With no category or no store, the result is an empty list and nothing is added. The
        // category name is written from this background thread.
        if (fragment.category != null) {
            fragment.categoryName = fragment.category.getName();
            AbstractResourceStore store = LibraryManager.getInstance().getController();
            if (store == null) {
                return oldBoards;
            }
            // Retrieve all boards within a certain category.
            List<BoardItem> boards = store.listEntriesIn(fragment.category);
            for (final BoardItem b : boards) {
                // Templates are left out, as onBoardCreated does.
                if (!b.isTemplate()) {
                    oldBoards.add(new CategoryChangeTracker(b));
                }
            }
        }

        if (!oldBoards.isEmpty()) {
            Collections.sort(oldBoards, BinderGridAdapter.BY_SORT_ORDER);
        }

        return oldBoards;
    }

    protected void showBoards(List<CategoryChangeTracker> data) {
        if (fragment.adapter != null) {
            // The adapter is null here if the fragment was destroyed before the load finished.
            fragment.adapter.addAll(data);
        }
    }
}
