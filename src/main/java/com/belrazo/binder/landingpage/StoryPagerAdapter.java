/*
 * Feeds a ViewPager six pages. Positions 0 and 5 are blank wrap-content views at each end, and
 * positions 1 to 4 inflate the four story layouts. Each inflated page is registered with
 * ViewRecycler, and each destroyed page is passed to UiUtils.recycleView before it is removed from
 * the container.
 */
package com.belrazo.binder.landingpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;

public class StoryPagerAdapter extends PagerAdapter {

    private Context context;

    /**
     * Indexed by position minus one, because position 0 is a placeholder.
     */
    private int[] pageLayouts = new int[] {
        R.layout.layout_story_page0,
        R.layout.layout_story_page1,
        R.layout.layout_story_page2,
        R.layout.layout_story_page3
    };

    public StoryPagerAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Six is the four story layouts plus the two placeholders; it must stay in step with
        // pageLayouts, or the default branch indexes past the array.
        return 6;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // The page view itself is returned as the key object from instantiateItem, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View pageView;
        switch (position) {
        case 0:
        // The two end positions get a plain View with wrap-content ViewPager layout params and are
        // not tracked by ViewRecycler.
        case 5: {
            pageView = new View(context);
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pageView.setLayoutParams(layoutParams);
            break;
        }

        default: {
            // For example, position 3 reads pageLayouts[2], which is layout_story_page2.
            final int pageLayout = pageLayouts[position - 1];
            // Inflated with no parent, so the root's layout params are not generated from the
            // container; addView below supplies default params.
            pageView = LayoutInflater.from(context).inflate(pageLayout, null);
            ViewRecycler.trackView(this, pageView);
        }
        }
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final View pageView = (View) object;
        // The view is recycled before it is detached from the container.
        UiUtils.recycleView(pageView);
        container.removeView(pageView);
    }
}
