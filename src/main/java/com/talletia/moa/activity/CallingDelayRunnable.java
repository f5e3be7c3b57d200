package com.talletia.moa.activity;

/**
 * Waits 860 ms on the thread that runs it, then sends message 3, which the calling handler answers
 * by updating view visibility.
 */
class  CallingDelayRunnable implements Runnable {

	final CallingActivity activity;
	
	public void run() {
		try {
			java.lang.Thread.sleep(860L);
		} catch (InterruptedException localInterruptedException) {
			localInterruptedException.printStackTrace();
		}
		activity. callHandler.sendEmptyMessage(3);
	}

	
	CallingDelayRunnable(CallingActivity activity){
		this. activity = activity;
	}

}
