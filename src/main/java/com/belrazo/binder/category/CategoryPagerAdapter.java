/*
 * Pages through a list of categories with a FragmentStatePagerAdapter, building a
 * BinderGridFragment from each category's id and page index. Callers change the list through
 * addItems, addItemIfAbsent, removeItem and replaceItem, which match entries by getCategoryId().
 * getItemPosition compares each live fragment's category and stored index against the list, so the
 * pager rebuilds pages that moved or vanished. Titles come from the category name, or a fixed
 * library string for flagged categories.
 */
package com.belrazo.binder.category;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Backing list in page order, so an index here is a pager position.
     */
    private List<Category> items = new ArrayList<>();

    private Fragment currentFragment;

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * pos must be from 0 to size, or List.addAll(int, Collection) throws
     * IndexOutOfBoundsException. Nothing is notified here, so the pager sees the change only after
     * the caller calls notifyDataSetChanged.
     */
    public void addItems(int pos, Collection<Category> items) {
        this.items.addAll(pos, items);
    }

    /**
     * Searches linearly by id rather than equals. For example, with ids [5, 9, 12] and a category
     * whose id is 9, the loop returns 1.
     */
    public int indexOf(Category category) {
        if (items == null || category == null) {
            return -1;
        }
        int pos = 0;
        for (Category item : items) {
            if (item.getCategoryId() == category.getCategoryId()) {
                return pos;
            }
            pos++;
        }
        return -1;

    }

    /**
     * Removes only the first entry whose id matches. A null category or an unknown id leaves the
     * list unchanged.
     */
    public void removeItem(Category category) {
        if (category == null) {
            return;
        }

        Iterator<Category> iterator = items.iterator();
        while (iterator.hasNext()) {
            Category item = iterator.next();
            if (category.getCategoryId() == item.getCategoryId()) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Swaps in category for the first entry with the same getCategoryId() and returns its index, or -1 if
     * none.
     */
    public int replaceItem(Category category) {
        if (category == null) {
            return -1;
        }

        for (Category item : items) {
            if (category.getCategoryId() == item.getCategoryId()) {
                int pos = items.indexOf(item);
                // set does not change the list's size, so replacing inside the for-each loop does
                // not trigger a ConcurrentModificationException, and the method returns right
                // after.
                items.set(pos, category);
                return pos;
            }
        }
        return -1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // A position at or beyond getCount gives an empty title.
        if (items != null && position < getCount()) {
            Category category = items.get(position);
            // A flagged category shows the Business_Library string instead of its own name.
            if (category.isFlagged()) {
                title = ApplicationDelegate.getString(R.string.Business_Library);
            } else {
                title = category.getName();
            }
        }
        return title;
    }

    // Adds the item only if the list doesn't contain it yet
    public boolean addItemIfAbsent(Category category) {
        boolean found = false;
        for (Category item : items) {
            // category must not be null, or this throws a NullPointerException.
            if (item.getCategoryId() == category.getCategoryId()) {
                found = true;
                break;
            }
        }
        if (!found) {
            items.add(category);
        }
        // Returns true only when the category was appended to the end of the list.
        return !found;
    }

    public Category getItemAt(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        if (items != null) {
            BinderGridFragment f = (BinderGridFragment) object;
            Category category = f.getCategory();
            if (category != null) {
                // items.indexOf matches by equals, unlike the id-based search in
                // indexOf(Category).
                int refreshPos = items.indexOf(category);
                int binderGridOldPosition = f.getCategoryIndex();
                if (refreshPos == -1) { // category is deleted
                    return POSITION_NONE;
                } else {
                    // binder fragment page been swapped
                    if (binderGridOldPosition != refreshPos) {
                        return POSITION_NONE;
                    }
                    return POSITION_UNCHANGED;
                }
            }

        }
        // A fragment with no category is always rebuilt.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Category category = items.get(position);
        // The id is cast to int, which keeps only its low 32 bits. A null entry gets an empty
        // Fragment instead.
        Fragment f = category == null ? new Fragment() : BinderGridFragment.newInstanceWithIndex((int) category.getCategoryId(), position);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // An IllegalStateException from the base class is logged and swallowed, so page
            // teardown does not crash.
            super.destroyItem(container, position, object);
        } catch (IllegalStateException e) {
            Logger.logErrorWithThrowable("BinderCategoryAdapter", "destroyItem()", e);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The base class updates its own state first, then the shown page is remembered in
        // currentFragment.
        super.setPrimaryItem(container, position, object);
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            currentFragment = fragment;
        }
    }
}
