package com.belrazo.binder.widget;

import android.view.View;

/**
 * Shows the stroke size popup under the button that asked for it.
 */
class ShowPopupRunnable implements Runnable {
    final PageDetailControlPanel panel;
    final View anchor;

    ShowPopupRunnable(PageDetailControlPanel panel, View anchor) {
        this.panel = panel;
        this.anchor = anchor;
    }

    @Override
    public void run() {
        if (panel.strokeSizePopup != null && !panel.strokeSizePopup.isShowing()) {
            panel.strokeSizePopup.showAsDropDown(anchor);
        }
    }
}
