/*
 * UI-thread step posted by QuitRoomTask that shows a long network-error toast, with the quit
 * task's activity as context.
 */
package com.talletia.moa.activity;

import android.widget.Toast;

import com.talletia.moa.R;

class NetworkErrorToastTask implements Runnable {

	final QuitRoomTask owner;

	NetworkErrorToastTask(QuitRoomTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Toast.makeText(owner.activity, R.string.toast_network_error,
				Toast.LENGTH_LONG).show();
	}
}
