/*
 * Sets the picker's action-bar title from the fragment's mode, then clears the buttons so that
 * only a Cancel text button shows on the right. In copy mode, caller code 1 reads as save and any
 * other caller reads as forward; move mode gets the move title.
 */
package com.belrazo.binder.copy;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ActionBarListener implements ActionBarConfigurer {

    private final PageCopyBaseFragment fragment;

    ActionBarListener(PageCopyBaseFragment pageCopyBaseFragment) {
        this.fragment = pageCopyBaseFragment;
    }

    @Override
    public void configure(ActionBarView actionBarView) {

        if (fragment.isCopyMode) {
            if (fragment.getCaller() == 1)
                actionBarView.setTitle(fragment.getString(R.string.Save_to));
            else {
                actionBarView.setTitle(fragment.getString(R.string.Forward));
            }
        } else {
            actionBarView.setTitle(fragment.getString(R.string.Move_to__));
        }
        // The buttons are reset before Cancel is added, so nothing from an earlier configuration
        // remains beside it.
        actionBarView.resetButtons();
        actionBarView.showRightTextButton(R.string.Cancel);
    }
}
