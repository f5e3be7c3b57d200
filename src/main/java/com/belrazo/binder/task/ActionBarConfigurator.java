/*
 * Supplies the to-do screen's action bar setup: when asked, it sets the to-do title and the
 * navigation icon on the given bar view, and the stored fragment is not read.
 */
package com.belrazo.binder.task;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ActionBarConfigurator implements ActionBarConfigurer
{
    final TaskListFragment3 fragment;

    ActionBarConfigurator(TaskListFragment3 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void configure(ActionBarView actionBarView)
    {
        actionBarView.setTitle(R.string.To_Do_);
        actionBarView.setNavigationIcon(R.drawable.nav_slide_button);
    }

}
