/*
 * Concrete page detail fragment that sends the More menu item and the add button to the invite
 * manager, tagging each request as PAGE_VIEW, and leaves the add page view and indicator touch
 * handlers empty; all other items and events go to the parent.
 */
package com.belrazo.binder.pageview;

import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.InviteManager;
import com.belrazo.binder.R;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.AddViewFragment;

public class PageViewFragment extends PageDetailFragment {

	private static final String TAG = PageViewFragment.class.getSimpleName();

	@Override
	public void onItemSelected(int itemId, View attachView) {
		switch (itemId) {
			case R.string.More:
				InviteManager.getInstance().setRequestFrom("PAGE_VIEW");
				InviteManager.getInstance().dispatchChatClick(attachView);
				break;
			default:
				super.onItemSelected(itemId, attachView);
		}
	}

	@Override
	public void onAddClicked(View actionView) {
		super.onAddClicked(actionView);
		// The add button's click listener is replaced only when the invite manager has one;
		// otherwise the base behavior stays.
		if (InviteManager.getInstance().getMoreClickListener() != null) {
			actionView.setOnClickListener(InviteManager.getInstance().getMoreClickListener());
			InviteManager.getInstance().setRequestFrom("PAGE_VIEW");
		}
	}

	@Override
	protected void showAddPageView(AddViewFragment mAddBar) {
	}


	@Override
	@com.squareup.otto.Subscribe
	public void processEvent(Event event) {
		super.processEvent(event);
	}

	@Override
	public void onIndicatorTouch(MotionEvent e) {
	}
}
