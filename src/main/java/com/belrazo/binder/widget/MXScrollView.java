/*
 * A vertical scroll view that never intercepts touches from its children and instead scrolls
 * itself from dispatchTouchEvent. Each event that dispatch handled is checked by
 * shouldHandleTouch, which feeds a scale detector and a tap gesture detector and consults the
 * optional VScrollListener. When the check passes, onTouchEvent is called directly. An
 * IllegalArgumentException from the base onTouchEvent is caught and treated as not handled, and
 * after each size change the first child is laid out to the new bounds.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.belrazo.binder.util.Logger;

public class MXScrollView extends ScrollView {

	public interface VScrollListener {
		public boolean onInterceptScroll(MXScrollView vscroll);
	}
	
	private VScrollListener scrollListener;
	private ScaleGestureDetector scaleDetector;
	protected GestureDetector gestureDetector;


	public void setOnVScrollListener(VScrollListener l)
	{
		scrollListener = l;
	}
	
	public MXScrollView(Context context) {
		super(context);
		initDetectors(context);
	}

	protected void initDetectors(Context c)
	{
		scaleDetector = new ScaleGestureDetector(c, new VScrollScaleListener());
		gestureDetector = new GestureDetector(c, new VScrollGestureListener(), null, true);
	}
	
	public MXScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDetectors(context);
	}

	public MXScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDetectors(context);
	}

	protected ViewGroup getFirstChid() 
	{
		// Returns null when there is no child. Otherwise the first child must be a ViewGroup, or
		// the cast throws ClassCastException.
		if(this.getChildCount() == 0) {
			return null;
		}

		ViewGroup group = (ViewGroup)this.getChildAt(0);
		return group;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean bRet = false;
        try {
        	bRet = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        	// not handled
        }
		Logger.logDebug("MXScrollView", "ScrollView onTouchEvent bRet=" + bRet);		
		return bRet;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Feed the detectors; touches are never intercepted here.
		shouldHandleTouch(ev);
		// super still sees each event, so ScrollView keeps its own drag tracking; its answer is
		// only logged.
		boolean bRet = super.onInterceptTouchEvent(ev);
		Logger.logDebug("MXScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction());
		
		return false;
	}
	
	private boolean shouldHandleTouch(MotionEvent ev) {
		// The conditions short-circuit. A listener returning false leaves both detectors unfed, a
		// scale in progress skips the gesture detector, and a tap ending in onSingleTapUp or
		// onDoubleTap makes the result false.
		return ((scrollListener == null || scrollListener.onInterceptScroll(this))
				&& (!scaleDetector.onTouchEvent(ev) || !scaleDetector.isInProgress())
				&& !gestureDetector.onTouchEvent(ev));
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// onInterceptTouchEvent can run inside this call, so shouldHandleTouch below may feed the
		// detectors the same event a second time.
		boolean bRet = super.dispatchTouchEvent(ev);
		Logger.logDebug("MXScrollView", "ScrollView dispatchTouchEvent bRet=" + bRet + " ev=" + ev.getAction());
		// Only events that normal dispatch already handled are passed again to onTouchEvent, and
		// the result of that call does not change the returned value.
		if (bRet && shouldHandleTouch(ev)) {
			onTouchEvent(ev);
		}
		return bRet;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.logDebug("VScrollView", "onSizeChanged width=" + this.getWidth() + " height=" + this.getHeight());
		Logger.logDebug("VScrollView", "onSizeChanged w:h=(" + w + ":" + h + ") oldwh=(" + oldw + ":" + oldh);
		ViewGroup group = getFirstChid();
		if(group != null) {
			// Gives the content child exactly the viewport size, w x h at the origin.
			group.layout(0, 0, w, h);
		}
	}
	
	public class VScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		 
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
        	Logger.logDebug("", "VScrollView onSingleTapUp");
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
        	Logger.logDebug("", "VScrollView onDoubleTap");
        	return true;
        }
	}
	
	public class VScrollScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;//returns true if we should continue to receive calls
		}		
	}
	
}
