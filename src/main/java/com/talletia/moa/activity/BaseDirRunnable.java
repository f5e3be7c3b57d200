package com.talletia.moa.activity;

import android.util.Log;

import java.io.File;

class  BaseDirRunnable implements Runnable {

	final SysSettingNormalActivity activity;

	public void run() {
		// Targets the app's private data directory built from its package name.
		File file = new File(
				new StringBuilder()
						.append("/data/data/").append(activity.getPackageName())
						.toString());
		Log.d("xx", new StringBuilder().append("Base Directory :")
				.append(file.getPath()).toString());
		activity.deleteDirectoryFiles(file);
		// Freeing web view memory is posted to the handler so it runs on that handler's thread
		// after deletion.
		activity.handler.post(new FreeMemoryRunnable(this));
	}
	
	BaseDirRunnable(SysSettingNormalActivity activity){
		this.activity = activity;
	}

	
}
