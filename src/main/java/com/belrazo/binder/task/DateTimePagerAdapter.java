/*
 * Serves a fixed two-page pager, a date page at index 0 and a time page at index 1, using the
 * given views themselves as page keys. instantiateItem attaches the stored view to the container
 * and returns it, isViewFromObject matches by identity, and destroyItem detaches it again. The
 * same two views are therefore reused each time a page comes back.
 */
package com.belrazo.binder.task;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;

import java.util.List;
import java.util.Vector;

public class DateTimePagerAdapter extends PagerAdapter {

    private final List<View> pages = new Vector<>();

    public DateTimePagerAdapter(final View datePage, final View timePage) {
        pages.add(0, datePage);
        pages.add(1, timePage);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (position == 1) ? ApplicationDelegate.getString(R.string.Time) : ApplicationDelegate.getString(R.string.Date);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }
}
