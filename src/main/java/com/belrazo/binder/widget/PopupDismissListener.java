package com.belrazo.binder.widget;

import android.widget.PopupWindow;

/**
 * Drops the closed stroke size popup, so the next one is built for the tool then selected.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
    final PageDetailControlPanel panel;

    PopupDismissListener(PageDetailControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onDismiss() {
        panel.strokeSizePopup = null;
    }
}
