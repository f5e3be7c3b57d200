/*
 * Turns any message into showing the lock screen, but only when the user's gesture password exists
 * and is switched on. It then marks the app locked, so the next check locks again.
 */
package com.talletia.moa.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talletia.moa.activity.LockActivity;

class LockTimerHandler extends Handler {

	final LockTimer lockTimer;
	LockTimerHandler(LockTimer lockTimer){
		super();
		this.lockTimer = lockTimer;
	}
	
	@Override
	public void handleMessage(Message message){
		this.lockTimer.refreshGesturePassword();
		if(this.lockTimer.gesturePassword==null||this.lockTimer.gesturePassword.getIsOpen()!=1){
			return;
		}
		this.lockTimer.setLocked(true);
		Intent intent = new Intent(
				this.lockTimer.context, LockActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.lockTimer.context.startActivity(intent);
		this.lockTimer.timerRunning = false;		
	}
}
