/*
 * ViewPager that decides, touch by touch, whether a horizontal drag may change pages, and records
 * whether the latest page change came from code. onInterceptTouchEvent stores the down point and
 * clears changedByCode. On moves it refuses paging while locked, defers to the current
 * PageFragment in drawing mode, and otherwise intercepts once the drag passes the touch slop.
 * setCurrentItem sets changedByCode again and forces onPageSelected when item 0 is reselected,
 * using the listener kept by setOnPageChangeListener. The adapter must be a PagePagerAdapter,
 * because the helpers cast it.
 */
package com.belrazo.binder.pageview;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.canvas.DrawingSettings;
import com.belrazo.binder.canvas.PageFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.Logger;

public class PagesViewPager extends ViewPager {
    private static final String TAG = PagesViewPager.class.getSimpleName();
    /**
     * Starts true, is set true by each programmatic setCurrentItem and is cleared on each touch
     * down, so callers can tell code-driven changes from swipes.
     */
    private boolean changedByCode = true;
    /**
     * Down position of the current gesture; reset to 0,0 on up and used for the slop check on
     * moves.
     */
    private Point lastTouchPoint = new Point();
    private boolean pageSwitchEnabled = true;
    protected OnPageChangeListener pageChangeListener;

    public PagesViewPager(Context context) {
        super(context);
    }

    public PagesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChangedByCode() {
        return changedByCode;
    }

    public void clearChangedByCode() {
        changedByCode = false;
    }

    public boolean isPagingLocked() {
        return !pageSwitchEnabled;
    }

    public void setPageSwitchEnabled(boolean enabled) {
        pageSwitchEnabled = enabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;

        // When there are no pages, a touch down posts event 111 on the shared bus.
        if (getAdapter().getCount() == 0 && ev.getAction() == MotionEvent.ACTION_DOWN) {
            Event event = new Event(111);
            SharedInstances.getSharedInstance().post(event);
        }
        try {
            result = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            result = true;
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clearChangedByCode();
            lastTouchPoint.x = (int) event.getX();
            lastTouchPoint.y = (int) event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchPoint.x = 0;
            lastTouchPoint.y = 0;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Not intercepting leaves the move with the child, so the pager cannot page while
            // locked.
            if (!pageSwitchEnabled) return false;

            // Disable ViewPager scroll in Canvas mode
            if (DrawingSettings.getInstance().getEnabled()) {
                // In drawing mode a ready page keeps every move. Otherwise the pager takes the
                // move only where the page reports that it cannot scroll at that point, or when
                // there is no current page.
                if (this.getPrimaryFragment() != null && this.getPrimaryFragment().isPageReady())
                    return false;

                return !isTouchInPrimaryFragment(event);
            }

            if (this.isSwipeAllowed()) {
                // Intercepts once the horizontal distance from the down point reaches the slop;
                // vertical motion is ignored. With a slop of 16 px and a down at x=100, x=110
                // gives 10 and is not taken, while x=120 gives 20 and is.
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                Point currentPoint = new Point((int) event.getX(), (int) event.getY());
                return Math.abs(currentPoint.x - lastTouchPoint.x) >= touchSlop;
            }
        }

        // Down and up events, and moves when swiping is not allowed, go to the base pager.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * A web page or a ready page blocks swiping. With no adapter, no current fragment or a page
     * that is not yet ready, swiping is allowed.
     */
    protected boolean isSwipeAllowed() {
        PagePagerAdapter adapter = (PagePagerAdapter) this.getAdapter();
        if (adapter != null) {
            PageFragment fragment = (PageFragment) adapter.getCurrentFragment();
            if (fragment != null && fragment.isWebPage()) return false;
            if (fragment != null) return !fragment.isPageReady();
        }
        return true;
    }

    protected PageFragment getPrimaryFragment() {
        PagePagerAdapter adapter = (PagePagerAdapter) this.getAdapter();

        if (adapter != null) {
            return (PageFragment) adapter.getCurrentFragment();
        }
        return null;
    }

    protected boolean isTouchInPrimaryFragment(MotionEvent e) {
        PagePagerAdapter adapter = (PagePagerAdapter) this.getAdapter();
        if (adapter != null) {
            PageFragment fragment = (PageFragment) adapter.getCurrentFragment();
            if (fragment != null) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                // True when the page can scroll at the touch point; false when there is no adapter
                // or current fragment.
                return fragment.canScrollPage(x, y);
            }
        }
        return false;
    }

    @Override
    public void setCurrentItem(int position) {
        Logger.logDebug(TAG, "setCurrentItem position=" + position);

        // The base pager calls onPageSelected only when the item changes, so selecting 0 while
        // already on 0 needs a manual call. That call requires a listener set through
        // setOnPageChangeListener.
        boolean force = super.getCurrentItem() == 0 && position == 0;
        super.setCurrentItem(position);
        if (force) {
            // force the OnPageChangeListener.onPageSelected() to be called
            pageChangeListener.onPageSelected(0);
        }
        // Set after the base call, so listeners invoked synchronously during it still see the
        // previous value.
        changedByCode = true;

    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
        // Kept so that setCurrentItem can fire onPageSelected itself.
        this.pageChangeListener = listener;
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        Logger.logDebug(TAG, "setCurrentItem position=" + position + " changedByCode=" + smoothScroll);
        changedByCode = smoothScroll;
        // Goes through the one-argument override, so its logging, the forced callback for item 0
        // and changedByCode=true all apply here too.
        setCurrentItem(position);
    }
}
