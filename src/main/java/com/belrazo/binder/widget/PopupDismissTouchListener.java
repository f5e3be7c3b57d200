package com.belrazo.binder.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the stroke size popup on a touch outside it.
 */
class PopupDismissTouchListener implements View.OnTouchListener {
    final PageDetailControlPanel panel;

    PopupDismissTouchListener(PageDetailControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && panel.strokeSizePopup != null) {
            panel.strokeSizePopup.dismiss();
            return true;
        }
        return false;
    }
}
