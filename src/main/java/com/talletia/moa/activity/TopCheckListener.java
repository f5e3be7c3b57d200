/*
 * Pin switch of the chat settings. Checking it stores the current time as the session's pin value
 * for the jid, and unchecking clears that value. A failed write shows a toast.
 */
package com.talletia.moa.activity;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.util.ChatDatabaseHelper;

class TopCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ChatSettingActivity activity;

	TopCheckListener(ChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 根据会话ID更新该数据库的置顶
		if (isChecked) {
			// A return of 0 counts as failure.
			if (ChatDatabaseHelper.getInstance(activity.mContext)
					.setSessionTop(System.currentTimeMillis(),
							activity.jid) == 0) {
				Toast.makeText(activity.mContext,
						activity.getString(R.string.delete_top_fail), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// On this path, failure is a false return.
			if (!ChatDatabaseHelper.getInstance(activity.mContext)
					.clearSessionTop(activity.jid)) {
				Toast.makeText(activity.mContext,
						activity.getString(R.string.update_top_fail), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
