/*
 * Resets the arrow icon on FriendsActivity to point down whenever its popup is dismissed.
 */
package com.talletia.moa.activity;

import android.widget.PopupWindow;

import com.talletia.moa.R;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	
	final FriendsActivity activity;
	
	PopupDismissListener(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.arrowImageView.setBackgroundResource(R.drawable.icon_arrow_down);
	}
}
