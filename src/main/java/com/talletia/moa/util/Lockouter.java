package com.talletia.moa.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talletia.moa.task.LockTimer;

/**
 * While the message service runs, turning the screen off starts the gesture lock's count, as
 * leaving the app does (the screens check it when they come back).
 */
public class Lockouter extends BroadcastReceiver {

	private final Context context;
	private boolean registered;

	public Lockouter(Context context) {
		this.context = context;
	}

	public void start() {
		if (!registered) {
			context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			registered = true;
		}
	}

	public void stop() {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			LockTimer.getInstance(this.context).recordLockStart();
		}
	}
}
