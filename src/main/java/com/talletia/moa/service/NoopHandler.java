/*
 * Android handler whose message handling only defers to the base class, adding no behaviour.
 */
package com.talletia.moa.service;

import android.os.Handler;
import android.os.Message;

class NoopHandler extends Handler {
	NoopHandler(MOAConnection connection) {
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
