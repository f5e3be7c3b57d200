package com.belrazo.binder.pageview;

import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

/**
 * Sends action bar configuration on to the owner.
 */
class ActionBarForwarder implements ActionBarConfigurer {
	final PageViewOwner owner;

	ActionBarForwarder(PageViewOwner owner) {
		this.owner = owner;
	}

	@Override
	public void configure(ActionBarView actionBarView) {
		owner.configure(actionBarView);
	}
}
