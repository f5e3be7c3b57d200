/*
 * Background media task tied to a ClipPreviewFragment: when it finishes with message code 3 it
 * dismisses the progress HUD, stores the video info on the owner and refreshes its info view, and
 * it ignores any other code.
 */
package com.belrazo.binder.pageview;

import android.content.Context;
import android.os.Message;

import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.widget.ProgressHud;

class PageLoadTask extends MediaPickTask {
	final ClipPreviewFragment owner;

	PageLoadTask(ClipPreviewFragment owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected void onPostExecute(Message result) {
		handleResult(result);
	}

	protected void handleResult(Message msg) {
		if (msg.what == 3) {
			ProgressHud.dismissAndRestoreOrientation();
			owner.clipInfo = (MediaPickTask.VideoInfo) msg.obj;
			owner.updateInfoView();
		}
	}
}
