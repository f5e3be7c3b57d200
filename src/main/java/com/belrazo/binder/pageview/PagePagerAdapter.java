/*
 * Supplies one PageFragment per page to a ViewPager from a page list that starts null and is
 * filled by addPages or addPage. Fragments are built from the page uid and position and given the
 * board as page manager; getItemPosition keeps a fragment only while its page still sits at its
 * stored index. setPrimaryItem tracks the visible fragment and moves the primary flag from the old
 * one to the new one. Only addPages calls notifyDataSetChanged; insertPage, addPage, removePage
 * and clearPages change the list alone.
 */
package com.belrazo.binder.pageview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.canvas.PageFragment;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PagePagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = PagePagerAdapter.class.getSimpleName();

    private List<PageAssets> pages;

    protected BoardBase2 pageSet;

    private Fragment currentFragment;

    public PagePagerAdapter(FragmentManager fm, BoardBase2 pageSet) {
        super(fm);
        this.pageSet = pageSet;
    }

    /**
     * Matches with isSamePage; returns -1 for a null or empty list, a null page or no match.
     */
    public int indexOfPage(PageAssets page) {
        if (pages == null || pages.isEmpty() || page == null) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (page.isSamePage(pages.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public void addPages(List<PageAssets> pages) {
        if (this.pages == null) {
            this.pages = new ArrayList<PageAssets>();
        }
        this.pages.addAll(pages);
        notifyDataSetChanged();
        Logger.logDebug(TAG, "setBoardPages(), page count: " + pages.size());
    }

    public PageAssets getPage(int position) {
        if (pages != null && pages.size() > position && position >= 0) {
            return pages.get(position);
        }
        return null;
    }

    public PageAssets getNextPage(int position) {
        if (pages != null) {
            int nextPosition = position + 1;
            // Returns null past the end: with 3 pages, position 2 gives next position 3, which is
            // out of range.
            if (nextPosition >= 0 && nextPosition < pages.size()) {
                return pages.get(nextPosition);
            }
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        PageAssets page = getPage(position);
        // An out-of-range position yields an empty placeholder Fragment instead of null.
        if (page == null) {
            Logger.logError(TAG, "getItem() - page is null");
            f = new Fragment();
        } else {
            PageFragment pageFragment = PageFragment.newInstance(page.getPageUid(), position);
            f = pageFragment;
            pageFragment.setPageManager(pageSet);
        }
        return f;
    }

    @Override
    public int getItemPosition(Object oldObject) {
        if (pages != null) {
            PageFragment fragment = (PageFragment) oldObject;
            PageAssets page = fragment.getBoardPage();
            if (page != null) {
                // For example, a fragment built for index 2 whose page moved to index 3 after an
                // insert gets POSITION_NONE and is recreated.
                int pos = pages.indexOf(page);
                int index = fragment.getPageIndex();
                if (pos != -1 && index == pos) {
                    return POSITION_UNCHANGED;
                } else {
                    return POSITION_NONE;
                }
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        Logger.logDebug(TAG, "setPrimaryItem position=" + position + " object=" + object);
        if (object != null) {
            Fragment fragment = (Fragment) object;
            // Acts only when the primary fragment changes: the old one is cleared before the new
            // one is marked.
            if (fragment != currentFragment) {
                if (currentFragment != null) {
                    ((PageFragment) currentFragment).clearPrimary();
                }
                if (fragment != null) {
                    ((PageFragment) fragment).setPrimary();
                }
                currentFragment = fragment;
            }
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void insertPage(int index, PageAssets bmp) {
        if (pages != null) {
            // An index outside 0 to size minus 1 appends instead; with a null list nothing is
            // added.
            if (index >= 0 && index < pages.size()) {
                pages.add(index, bmp);
            } else {
                pages.add(bmp);
            }
        }
    }

    public void addPage(PageAssets bmp) {
        if (pages == null) {
            pages = new ArrayList<PageAssets>();
        }

        if (pages != null) {
            pages.add(bmp);
        }
    }

    public void removePage(int index) {
        if (pages != null) {
            // Indexes past the end are ignored.
            if (index <= pages.size() - 1) {
                pages.remove(index);
            }
        }
    }

    public void clearPages() {
        // The list goes back to null, so getCount returns 0 and insertPage does nothing until
        // addPages or addPage recreates it.
        if (pages != null) {
            pages.clear();
            pages = null;
        }
    }
}
