/*
 * Button handler for the remove-friend dialog: OK closes it and removes the selected jid when the
 * network is up, or shows a bad-connection toast; Cancel only closes it.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ToastUtils;

class FriendsDialogClickListener implements View.OnClickListener {

	final FriendsActivity activity;

	FriendsDialogClickListener(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dlg_ok:
			// The dialog is dismissed before the network check, so it closes whatever the outcome.
			activity.removeDialog.dismiss();
			if (BaseUtil.isNetworkAvailable(activity.mContext))
				activity.removeFriendsFromRoster(activity.selectedJid);
			else
				ToastUtils.showToastRes(activity.mContext,
						R.string.str_connect_bad);
			break;
		case R.id.btn_dlg_cancel:
			activity.removeDialog.dismiss();
			break;
		default:
			break;
		}
	}
}
