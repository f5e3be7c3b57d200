/*
 * Configures the task details screen's action bar by setting its right button text to Close; it
 * keeps the owning fragment it was created with.
 */
package com.belrazo.binder.task;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class CloseActionBarConfig implements ActionBarConfigurer {
    final TaskDetailsFragment owner;

    CloseActionBarConfig(TaskDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void configure(ActionBarView actionBar) {
        actionBar.setRightButtonText(R.string.Close);
    }
}
