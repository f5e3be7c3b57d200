/*
 * Renders one page to an album image off the main thread through ShareMenu.saveImage, then passes
 * the boolean result to onSaveFinished on the main thread.
 */
package com.belrazo.binder.share;

import android.os.AsyncTask;

import com.belrazo.binder.board.PageAssets;

class SaveImageTask extends AsyncTask<Void, Integer, Boolean> {

	final PageAssets page;
	final ShareMenu menu;

	SaveImageTask(ShareMenu menu, PageAssets page) {
		this.menu = menu;
		this.page = page;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return menu.saveImage(page);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onSaved(result);
	}

	protected void onSaved(Boolean result) {
		menu.onSaveFinished(result, page);
	}
}
