/*
 * A horizontal scroll view that runs each touch through a scale detector and a tap gesture
 * detector before letting the base class decide whether to intercept. An optional HScrollListener
 * can veto interception for an event. An IllegalArgumentException thrown by the base class during
 * intercept or touch handling is caught and treated as not handled. After each size change, the
 * first child is laid out to the view's new bounds.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.belrazo.binder.util.Logger;

public class MXHScrollView extends HorizontalScrollView {

	public interface HScrollListener {
		/**
		 * Returning false stops this view from intercepting the current event and also keeps the
		 * detectors from seeing it.
		 */
		public boolean onInterceptScroll(MXHScrollView vscroll);
	}
	
	private HScrollListener scrollListener;
	private ScaleGestureDetector scaleDetector;
	protected GestureDetector gestureDetector;


	public void setOnHScrollListener(HScrollListener l)
	{
		scrollListener = l;
	}

	protected void initDetectors(Context c)
	{
		scaleDetector = new ScaleGestureDetector(c, new HScrollScaleListener());
		gestureDetector = new GestureDetector(c, new HScrollGestureListener(), null, true);
	}
	
	public MXHScrollView(Context context) {
		super(context);
		initDetectors(context);
	}

	public MXHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDetectors(context);
	}

	public MXHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDetectors(context);
	}

	protected ViewGroup getFirstChid(){
		// Returns null when there is no child. Otherwise the first child must be a ViewGroup, or
		// the cast throws ClassCastException.
		if(this.getChildCount() == 0) {
			return null;
		}

		ViewGroup group = (ViewGroup)this.getChildAt(0);
		return group;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean bRet = false;
		int oldAction = ev.getAction();
		
		if(scrollListener == null || scrollListener.onInterceptScroll(this)) {
			// The gesture detector and super run only when the scale detector did not take the
			// event or no scale is in progress, so nothing is intercepted during a pinch.
			if(!scaleDetector.onTouchEvent(ev) || !scaleDetector.isInProgress()) {
				// The up event of a tap makes the detector return true through onSingleTapUp, so
				// taps and double taps are left to the children rather than intercepted.
				if(!gestureDetector.onTouchEvent(ev)) {
					try {
						bRet = super.onInterceptTouchEvent(ev);
					} catch(IllegalArgumentException e) {
						// not intercepted
					}
					
					Logger.logDebug("MXHScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction() + " oldAction=" + oldAction);
				}
			}
		}
		
		return bRet;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean bRet = false;
		try {
			int oldAction = ev.getAction();
			bRet = super.onTouchEvent(ev);
			Logger.logDebug("MXHScrollView", "ScrollView onTouchEvent bRet=" + bRet + " ev=" + ev.getAction() + " oldAction=" + oldAction);	
		} catch(IllegalArgumentException e) {
			Logger.logError("MXHScrollView", "e=" + e.getMessage());
			bRet = false;
		}
		
		return bRet;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.logDebug("HScrollView", "onSizeChanged width=" + this.getWidth() + " height=" + this.getHeight());
		if(this.getChildCount() > 0) {
			ViewGroup v = (ViewGroup)this.getChildAt(0);
			if(v.getWidth() == 0 || v.getHeight() == 0) {
            } else {
				
	        }
		}
		
		ViewGroup group = getFirstChid();
		if(group != null) {
			// Gives the content child exactly the viewport size, w x h at the origin.
			group.layout(0, 0, w, h);
		}
	}
	
	public class HScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		 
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
	
	public class HScrollScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the detector start the scale, so isInProgress turns true for the
			// checks in onInterceptTouchEvent.
			return true;//returns true if we should continue to receive calls
		}		
	}
}
