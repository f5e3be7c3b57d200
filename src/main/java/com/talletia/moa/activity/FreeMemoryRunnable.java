/*
 * Asks the settings screen's web view to free its memory, and does nothing when the web view is
 * null.
 */
package com.talletia.moa.activity;

class  FreeMemoryRunnable implements Runnable {

	final BaseDirRunnable task;
	
	public void run() {
		if (task.activity.webView != null)
			task. activity.webView.freeMemory();
	}

	FreeMemoryRunnable (BaseDirRunnable task){
		this.task = task;
	}

	
}
