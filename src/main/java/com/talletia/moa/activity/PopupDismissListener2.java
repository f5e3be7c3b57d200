/*
 * Restores the call log window to full opacity when a popup closes. Alpha 1.0 is written into the
 * window's attributes, and setAttributes applies the change.
 */
package com.talletia.moa.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

class  PopupDismissListener2 implements PopupWindow.OnDismissListener {

	final CallLogActivity activity;
	
	public void onDismiss() {
		WindowManager.LayoutParams localLayoutParams = activity.getWindow()
				.getAttributes();
		localLayoutParams.alpha = 1.0F;
		activity.getWindow().setAttributes(localLayoutParams);
	}
	
	PopupDismissListener2(CallLogActivity activity){
		this.activity = activity;
	}
}
