/*
 * Forwards action bar setup to its BubbleTagsFragment, whose setupActionBar sets the title and
 * buttons each time configure is called.
 */
package com.belrazo.binder.pageview;

import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ActionBarBridge implements ActionBarConfigurer {
	final BubbleTagsFragment owner;

	ActionBarBridge(BubbleTagsFragment bubbleTagsFragment) {
		owner = bubbleTagsFragment;
	}

	@Override
	public void configure(ActionBarView actionBarView) {
		owner.setupActionBar(actionBarView);
	}
}
