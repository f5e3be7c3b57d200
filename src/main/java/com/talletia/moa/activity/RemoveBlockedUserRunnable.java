/*
 * Removes the selected friend from the default block list on a worker thread. On any exception, it
 * shows a failure toast and dismisses the choice dialog if that dialog is still showing.
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.service.MOAConnection;

class  RemoveBlockedUserRunnable implements Runnable {

	final BlockFriendsItemClickListener task;

	public void run() {
		try {
			MOAConnection.getInstance().removeUserFromBlockList(
					"default_blocked_list_name_m", 
					task. activity.selectedFriend.getUri());
		} catch (Exception e) {
			e.printStackTrace();
			MOAApp.getMOAContext().showToast(
					R.string.toast_remove_friend_failure);
			if (task.dialog.isShowing()) {
				task.dialog.dismiss();
			}
		}
	}
	
	RemoveBlockedUserRunnable(BlockFriendsItemClickListener task){
		this.task = task;
	}

	
}
