/*
 * Forwards every broadcast it receives to the owning MediaActivity's action-bar back handler,
 * ignoring the intent's action and extras.
 */
package com.belrazo.binder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BackButtonReceiver extends BroadcastReceiver {
	final MediaActivity activity;

	BackButtonReceiver(MediaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.onActionBarBackButtonClicked();
	}
}
