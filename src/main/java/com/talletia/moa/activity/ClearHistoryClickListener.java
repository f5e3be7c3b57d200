/*
 * Confirming the dialog deletes the stored messages of the session whose jid came in the
 * activity's intent. It then broadcasts CLEAR_MESSAGE with the same jid, greys out the tapped text
 * view and shows a toast.
 */
package com.talletia.moa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.util.ChatDatabaseHelper;

class ClearHistoryClickListener implements DialogInterface.OnClickListener {
	final ChatSettingActivity activity;
	final View view;

	ClearHistoryClickListener(ChatSettingActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ChatDatabaseHelper.getInstance(activity).deleteSessionMessages(
				activity.getIntent().getStringExtra(
						"jid"),
				1);
		activity.sendBroadcast(new Intent(BroadcastActions.CLEAR_MESSAGE)
				.putExtra(
						"jid",
						activity.getIntent().getStringExtra(
								"jid")));
		((TextView) view).setTextColor(activity.getResources().getColor(
				R.color.group_chat_name));
		// Disabling the view keeps the clear from being run a second time from this screen.
		view.setClickable(false);
		activity.app.showToast(R.string.toast_clear);
	}
}
