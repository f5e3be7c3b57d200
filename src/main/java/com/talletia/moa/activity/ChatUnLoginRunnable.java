/*
 * Calls unLogin on the shared connection instance when run.
 */
package com.talletia.moa.activity;

import com.talletia.moa.service.MOAConnection;

class  ChatUnLoginRunnable  implements Runnable {
	final ChatActivity activity;

	public void run() {
		MOAConnection.getInstance().unLogin();
	}

	ChatUnLoginRunnable(ChatActivity activity) {
		this.activity = activity;
	}
	
	
}
