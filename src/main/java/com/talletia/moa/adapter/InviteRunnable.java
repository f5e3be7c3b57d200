/*
 * Calls the service invite for the listener's phone on a worker thread and reports to the
 * adapter's handler: message 1 when the response text contains "200", and message 2 otherwise, a
 * null response included.
 */
package com.talletia.moa.adapter;

import android.os.Message;

import com.talletia.moa.service.MOAServiceImpl;

class InviteRunnable implements Runnable {

	final InviteClickListener listener;

	InviteRunnable(InviteClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		String response = MOAServiceImpl.getInstance().inviteContactorNew(listener.model.getPhone());
		Message message = listener.adapter.handler.obtainMessage();
		if (response != null && response.contains("200")) {
			message.what = 1;
			message.sendToTarget();
		} else {
			message.what = 2;
			message.sendToTarget();
		}
	}
}
