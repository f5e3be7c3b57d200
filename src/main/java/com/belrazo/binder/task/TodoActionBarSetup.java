package com.belrazo.binder.task;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class TodoActionBarSetup implements ActionBarConfigurer {

    final TodoListFragment owner;

    TodoActionBarSetup(TodoListFragment todoListFragment) {
        owner = todoListFragment;
    }

    @Override
    public void configure(ActionBarView actionBar) {
        actionBar.setTitle(owner.getTitleText());
        actionBar.setLeftTextButton(R.string.Back);
    }
}
