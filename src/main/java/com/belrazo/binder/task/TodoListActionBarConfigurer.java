/*
 * Sets the action bar title to the fragment's board title and labels the left button Back;
 * TaskListFragment2 creates it through createConfigurer.
 */
package com.belrazo.binder.task;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class TodoListActionBarConfigurer implements ActionBarConfigurer {
    final TaskListFragment2 fragment;

    TodoListActionBarConfigurer(TaskListFragment2 taskListFragment2) {
        this.fragment = taskListFragment2;
    }

    @Override
    public void configure(ActionBarView actionbar) {
        actionbar.setTitle(this.fragment.getBoardTitle());
        actionbar.setLeftButtonText(R.string.Back);
    }
}
