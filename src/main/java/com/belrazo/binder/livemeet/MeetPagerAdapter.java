/*
 * Gives the pager one MeetPageFragment per board page, built from the page's UID and the inherited
 * pageSet. A position with no page logs an error and returns an empty Fragment so that the pager
 * still gets an item. The most recent desktop-share page that getItem returned is kept in
 * desktopSharePage.
 */
package com.belrazo.binder.livemeet;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.pageview.PagePagerAdapter;
import com.belrazo.binder.util.Logger;

public class MeetPagerAdapter extends PagePagerAdapter {
	private static final String logTag = null;
	private PageAssets desktopSharePage;

	public MeetPagerAdapter(FragmentManager fm, BoardBase2 targetBoard) {
		super(fm, targetBoard);
	}

	@Override
	public Fragment getItem(int position) {
		PageAssets page = super.getPage(position);
		if (page == null) {
			Logger.logError(logTag, "getItem() - page is null");
			return new Fragment();
		} else if (page.getPageType() == PageType.PAGE_TYPE_DESKTOPSHARE) {
			desktopSharePage = page;
		}

		return MeetPageFragment.newInstance(page.getPageUid(), pageSet);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

}
