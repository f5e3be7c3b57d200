/*
 * UI-thread step after a successful save that sets the clicked view's right-hand checkbox icon to
 * match addGroupChecked and broadcasts GROUP_UPDATED with the group jid.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;

class SaveGroupUiTask implements Runnable {

	final SaveGroupTask owner;

	SaveGroupUiTask(SaveGroupTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		((TextView) owner.view).setCompoundDrawablesWithIntrinsicBounds(0, 0,
				owner.activity.addGroupChecked ? R.drawable.icon_checkbox_enable
						: R.drawable.icon_checkbox_disable, 0);

		owner.activity.sendBroadcast(new Intent(
				BroadcastActions.GROUP_UPDATED).putExtra("jid", owner.activity.groupJid));
	}
}
