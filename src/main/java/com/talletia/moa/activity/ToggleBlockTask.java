/*
 * Runnable that flips a contact's favourite mark: "T" becomes "A" and anything else becomes "T",
 * written to the local or friend table by friend type and sent to the frequent-contact service. It
 * then reloads friends, resets refreshFlag, closes the progress dialog and shows a toast on a
 * looper prepared for this thread.
 */
package com.talletia.moa.activity;

import android.os.Looper;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

class ToggleBlockTask implements Runnable {

	final FriendsActivity activity;
	final ContactsFriendsModel model;

	ToggleBlockTask(FriendsActivity activity, ContactsFriendsModel model) {
		this.activity = activity;
		this.model = model;
	}

	@Override
	public void run() {
		if ("T".equals(model.getUsedIxin())) {
			// Friend type 0 uses the local-contact update with the uri first, and other types use
			// the friend update with the flag first.
			if (model.getFriendType() == 0) {
				ChatDatabaseHelper.getInstance(activity.mContext)
						.updateLocalFriendIx(model.getUri(), "A");
			} else {
				ChatDatabaseHelper.getInstance(activity.mContext)
						.updateFriendIdix("A", model.getUri());
			}
			MOAServiceImpl.getInstance().markFrequentContactNew(model.getUri(),
					"0");
		} else {
			if (model.getFriendType() == 0) {
				ChatDatabaseHelper.getInstance(activity.mContext)
						.updateLocalFriendIx(model.getUri(), "T");
			} else {
				ChatDatabaseHelper.getInstance(activity.mContext)
						.updateFriendIdix("T", model.getUri());
			}
			MOAServiceImpl.getInstance().markFrequentContactNew(model.getUri(),
					"1");
		}
		activity.loadFriends();
		activity.refreshFlag = 0;
		activity.progressDialog.dismiss();

		// Toast needs a Looper on the calling thread, so one is prepared here before makeText.
		Looper.prepare();
		// The model is not changed here, so it still holds the state before the toggle: "T" means
		// it was not a favourite and is now marked "A", a favourite.
		if ("T".equals(model.getUsedIxin())) {
			Toast.makeText(activity.mContext,
					R.string.str_puls_block_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity.mContext,
					R.string.str_puls_block_cancl_success, Toast.LENGTH_SHORT)
					.show();
		}
		Looper.loop();
	}
}
