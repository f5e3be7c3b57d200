package com.belrazo.binder.pageview;

import android.content.Context;
import android.os.Message;

import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.widget.ProgressHud;

/**
 * Loads picked media off the UI thread and hands the video info back to the owner.
 */
class PageLoadTask extends MediaPickTask {
	final PageViewOwner owner;

	PageLoadTask(PageViewOwner owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Message) result);
	}

	protected void handleResult(Message msg) {
		// Only result code 3 is handled. Any other result leaves the progress HUD showing.
		if (msg.what == 3) {
			ProgressHud.dismiss3();
			owner.videoInfo = (MediaPickTask.VideoInfo) msg.obj;
			owner.loadPage();
		}
	}
}
