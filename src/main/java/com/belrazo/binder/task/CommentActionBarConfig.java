/*
 * Fills the action bar of the comment edit screen with its title and with the labels of its left
 * and right text buttons, Close and Done.
 */
package com.belrazo.binder.task;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class CommentActionBarConfig implements ActionBarConfigurer {

    final TaskCommentEditFragment fragment;

    CommentActionBarConfig(TaskCommentEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void configure(ActionBarView actionBar) {
        actionBar.setTitle(R.string.Add_description);
        actionBar.setLeftButtonText(R.string.Close);
        actionBar.setRightButtonText(R.string.Done);
    }

}
