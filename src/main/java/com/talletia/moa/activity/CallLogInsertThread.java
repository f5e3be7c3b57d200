/*
 * Runs off the UI thread when a call finishes. It stops the ring and ring-back tones, stores a
 * call-log row built from the call service's number, name, timer start and count, then clears the
 * call service.
 */
package com.talletia.moa.activity;

import android.util.Log;

import com.talletia.moa.model.CallLogModel;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.ChatDatabaseHelper;

import org.doubango.ngn.NgnEngine;

class  CallLogInsertThread extends Thread {

	final CallingHandler handler;

	public void run() {
		NgnEngine.getInstance().getSoundService().stopRingTone();
		NgnEngine.getInstance().getSoundService().stopRingBackTone();
		ChatDatabaseHelper.getInstance(handler.activity.mContext).insertCallLog(
				new CallLogModel(handler.activity.callService.getCallTel(), handler.activity.callService
						.getCallName(), handler.activity.callService.getcTimer().getStartTime(),
						handler.activity.callService.getcTimer().getCount(), 2, UserInfo.getInstance().getUserId()));
		// Clearing must come after the insert, because the row is built from the call service's
		// current values.
		handler.activity.callService.clear();
		Log.e("calllog", "get FINISH call,insert calllog");
	}

	CallLogInsertThread(CallingHandler handler){
		this.handler = handler;
	}

}
