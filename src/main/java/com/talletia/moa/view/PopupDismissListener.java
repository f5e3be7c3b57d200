/*
 * Sets the activity window's alpha back to fully opaque whenever PublicMenuPopup's popup closes,
 * undoing the 0.4 dimming that show applies. The context must be an Activity because it is cast
 * without a check.
 */
package com.talletia.moa.view;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final PublicMenuPopup owner;
    final Context context;

    PopupDismissListener(PublicMenuPopup popup, Context context) {
        this.owner = popup;
        this.context = context;
    }

    public void onDismiss() {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
