/*
 * Progress callback for DownloadVersionActivity: the string "finish" closes the activity, and any
 * other value is cast to Integer, stored on the app, shown on the bar and sent on.
 */
package com.talletia.moa.activity;

class DownloadProgressListener implements DownloadVersionActivity.ProgressCallback {

	final DownloadVersionActivity activity;

	DownloadProgressListener(DownloadVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(Object progress) {
		if ("finish".equals(progress)) {
			activity.finish();
		} else {
			int percentage = (Integer) progress;
			activity.app.downloadprogress = percentage;
			activity.progressBar.setProgress(percentage);
			// sendEmptyMessage carries the percentage as msg.what, which DownloadProgressHandler
			// turns into the percent text.
			activity.handler.sendEmptyMessage(percentage);
		}
	}
}
