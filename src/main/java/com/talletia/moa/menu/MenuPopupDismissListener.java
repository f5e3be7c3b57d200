/*
 * Undoes MenuPopup.toggle's dimming whenever the popup closes, by setting the activity window's
 * alpha back to 1.0.
 */
package com.talletia.moa.menu;

import android.view.WindowManager;
import android.widget.PopupWindow;

class MenuPopupDismissListener implements PopupWindow.OnDismissListener {
    final MenuPopup owner;

    MenuPopupDismissListener(MenuPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = owner.activity.getWindow()
                .getAttributes();
        lp.alpha = 1.0f;
        owner.activity.getWindow().setAttributes(lp);
    }
}
