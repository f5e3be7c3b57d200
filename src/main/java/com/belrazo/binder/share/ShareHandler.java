/*
 * Applies download progress, completion and failure to the share menu's progress dialog on the
 * handler's thread, driven by the message codes the menu posts.
 */
package com.belrazo.binder.share;

import android.os.Handler;
import android.os.Message;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;

class ShareHandler extends Handler {
	final ShareMenu menu;

	ShareHandler(ShareMenu menu) {
		this.menu = menu;
	}

	@Override
	public void handleMessage(Message msg) {
		String message;
		// Code 0 shows the stored percentage; 1 fills and closes the dialog and copies the
		// downloaded file, given as the message object, to the menu's download path; 2 closes it
		// and shows a failure toast. Each case needs a dialog, and without one the message is
		// ignored.
		switch (msg.what) {
			case 0 :
				if (menu.progressDialog != null) {
					menu.progressDialog.setProgress(menu.progressPercent);
				}
				break;
			case 1 :
				if (menu.progressDialog != null) {
					menu.progressDialog.setProgress(100);
					menu.progressDialog.dismiss();
					String filePath = (String) msg.obj;
					menu.copyFile(menu.downloadPath, filePath);
				}
				break;
			case 2 :
				if (menu.progressDialog != null) {
					menu.progressDialog.dismiss();
					if(menu.feedItem == null) {
						message = ApplicationDelegate.getFormattedString(R.string.Download_failed_please_try_again, "");
					} else {
						message = ApplicationDelegate.getFormattedString(
								R.string.Download_failed_please_try_again, menu.feedItem.getFirstPageTitle());
					}
					ActivityUtils.showToast(ApplicationDelegate.getContext(),
							message);
				}
				break;
		}
	}
}
