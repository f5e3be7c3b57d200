/*
 * Adapts the action bar configuration callback to a ClipPreviewFragment by passing each configure
 * call straight to the owner's setupActionBar.
 */
package com.belrazo.binder.pageview;

import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ActionBarForwarder implements ActionBarConfigurer {
	final ClipPreviewFragment owner;

	ActionBarForwarder(ClipPreviewFragment owner) {
		this.owner = owner;
	}

	@Override
	public void configure(ActionBarView actionBarView) {
		owner.setupActionBar(actionBarView);
	}
}
