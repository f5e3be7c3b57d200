/*
 * Repeating timer: each message with code 1 calls manager.tick and posts the next one 200 ms
 * later.
 */
package com.belrazo.binder.annotation;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

	final AnnotationManager manager;

	RefreshHandler(AnnotationManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			manager.tick();
			super.sendMessageDelayed(this.obtainMessage(1), 200);
			break;
		default:
			break;
		}
	}
}
