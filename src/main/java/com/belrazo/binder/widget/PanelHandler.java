package com.belrazo.binder.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1 hides the panels: the auto hide that showing them schedules.
 */
class PanelHandler extends Handler {
    final PageDetailControlPanel panel;

    PanelHandler(PageDetailControlPanel panel) {
        super(Looper.getMainLooper());
        this.panel = panel;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            panel.hidePanelsInternal();
        }
    }
}
