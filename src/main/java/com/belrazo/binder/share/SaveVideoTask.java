/*
 * Copies a video or note page's display file into the gallery on a background thread, then reports
 * the result to ShareMenu.onSaveFinished on the main thread.
 */
package com.belrazo.binder.share;

import android.os.AsyncTask;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.util.MediaUtil;

class SaveVideoTask extends AsyncTask<Void, Integer, Boolean> {
	final PageAssets page;
	final ShareMenu menu;

	SaveVideoTask(ShareMenu menu, PageAssets page) {
		this.menu = menu;
		this.page = page;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		return copyVideo(arg0);
	}

	/**
	 * A null page or a page without a display URI gives false; otherwise the URI's path is handed
	 * to MediaUtil and true is returned once that call returns.
	 */
	protected Boolean copyVideo(Void... arg0) {
		if (page == null) {
			return false;
		}
		String readPath = page.getDisplayUri() != null ? page.getDisplayUri().getPath() : null;
		if (readPath != null) {
			MediaUtil.copyVideoToGallery(ApplicationDelegate.getContext(), readPath);
			return true;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onCopied(result);
	}

	protected void onCopied(Boolean result) {
		menu.onSaveFinished(result, page);
	}
}
