/*
 * Runnable that calls BaseUtil.copyMpDataFromAssets with the app context; MOAApp.onCreate runs it
 * on its own thread.
 */
package com.talletia.moa;

import com.talletia.moa.util.BaseUtil;

class CacheLoadTask implements Runnable {

	final MOAApp moaApp;

	CacheLoadTask(MOAApp moaApp) {
		this.moaApp = moaApp;
	}

	@Override
	public void run() {
		
		BaseUtil.copyMpDataFromAssets(moaApp.mContext);
	
	}

}
