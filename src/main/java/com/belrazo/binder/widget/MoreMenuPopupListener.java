package com.belrazo.binder.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the "more" menu on a touch outside it.
 */
class MoreMenuPopupListener implements View.OnTouchListener {
    final PageDetailActionPanel panel;

    MoreMenuPopupListener(PageDetailActionPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && panel.moreMenu != null) {
            panel.moreMenu.dismiss();
            panel.moreMenu = null;
            return true;
        }
        return false;
    }
}
