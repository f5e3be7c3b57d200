/*
 * Event callback handed to a page model's handleEntry; when the page dispatches its event, that
 * page's loader is cleared.
 */
package com.belrazo.binder.share;

import com.belrazo.binder.board.BoardBase;
import com.belrazo.binder.board.NoOpEventCallback;

class RenderCallback extends NoOpEventCallback {
	final BoardBase page;
	final ShareMenu menu;

	RenderCallback(ShareMenu menu, BoardBase page) {
		this.menu = menu;
		this.page = page;
	}

	@Override
	public void dispatchEvent() {
		page.clearLoader();
	}
}
