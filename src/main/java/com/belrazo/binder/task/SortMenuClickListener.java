/*
 * Opens the sort popup anchored at the fragment's sort button, and the fragment handles item
 * clicks. The item at the current sort mode's value is checked, so menu order must match SortMode
 * values. CUSTOMIZE checks nothing.
 */
package com.belrazo.binder.task;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.R;

class SortMenuClickListener implements View.OnClickListener {
    final TaskListFragment fragment;

    SortMenuClickListener(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(this.fragment.getActivity(), this.fragment.sortButton);

        popup.setOnMenuItemClickListener(this.fragment);

        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(R.menu.menu_todo_sort, menu);

        if (this.fragment.sortMode != TaskListFragment.SortMode.CUSTOMIZE) {
            menu.getItem(this.fragment.sortMode.getValue()).setChecked(true);
        }

        popup.show();
    }
}
