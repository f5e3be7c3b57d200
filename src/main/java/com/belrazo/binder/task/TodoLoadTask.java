/*
 * Gathers the owner's uncompleted to-dos into a private list in the background, then on the main
 * thread replaces the adapter's contents and dismisses the progress HUD that onViewCreated showed.
 */
package com.belrazo.binder.task;

import android.os.AsyncTask;

import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.widget.ProgressHud;

import java.util.ArrayList;
import java.util.List;

class TodoLoadTask extends AsyncTask<Void, Void, Void> {

    final TodoListFragment owner;
    /**
     * Filled on the background thread and read only in onPostExecute, which runs after
     * doInBackground completes.
     */
    private List<ResourceItem> todos = new ArrayList<ResourceItem>();

    TodoLoadTask(TodoListFragment todoListFragment) {
        owner = todoListFragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadTodos(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showTodos(result);
    }

    protected Void loadTodos(Void... items) {
        owner.loadTodos(todos);
        return null;
    }

    protected void showTodos(Void result) {
        if (owner.adapter != null) {
            owner.adapter.clear();
            owner.adapter.addAll(todos);
            owner.adapter.notifyDataSetChanged();
        }
        // Dismissed even when the adapter is gone, so the HUD never stays up.
        ProgressHud.dismissAndRestoreOrientation();
    }
}
