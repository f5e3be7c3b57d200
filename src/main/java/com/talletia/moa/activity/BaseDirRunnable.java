/*
 * Deletes the files under the app's private data directory, then posts a follow-up to the
 * activity's handler that frees the web view's memory on that handler's thread.
 */
package com.talletia.moa.activity;

import android.util.Log;

import java.io.File;

class  BaseDirRunnable implements Runnable {

	final SysSettingNormalActivity activity;

	public void run() {
		// Targets the app's private data directory.
		File file = new File(activity.getApplicationInfo().dataDir);
		Log.d("xx", new StringBuilder().append("Base Directory :")
				.append(file.getPath()).toString());
		activity.deleteDirectoryFiles(file);
		activity.handler.post(new FreeMemoryRunnable(this));
	}
	
	BaseDirRunnable(SysSettingNormalActivity activity){
		this.activity = activity;
	}

	
}
