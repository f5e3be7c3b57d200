/*
 * Base frame that turns pinch, double-tap, tap and long-press gestures into a zoom scale, a hot
 * spot for a listener, and posted events. Each touch event reaching onTouchEvent goes to the scale
 * detector, and the tap detector sees it only while no pinch is in progress. A pinch step clamps
 * viewScale between minScale and maxScale, records the pinch focus, marks the hot spot pending and
 * requests layout. An enabled double tap instead marks it pending with a copy of the tap. The next
 * onLayout hands a pending hot spot to the HotSpotListener once.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.Size;

public abstract class ZoomableFrame extends FrameLayout {
    protected ScaleListener scaleListener;
    protected ScaleGestureDetector scaleDetector = null;
    protected GestureDetector gestureDetector = null;

    protected boolean doubleTapEnabled = true;
    protected boolean dragEnabled = false;

    protected float maxScale = 2.0f;
    protected float minScale = 1.0f;
    /**
     * Multiplier applied to a double-tap point in scrollToHotSpot before it reaches the listener.
     */
    protected float deltaScale = 1.0f;
    /**
     * Starts at 0 in both constructors; the first pinch step lifts it to minScale, since 0 times
     * any factor clamps up.
     */
    protected float viewScale;

    protected HotSpotListener listener;
    protected MotionEvent lastEvent;

    private final String logTag = ZoomableFrame.class.getSimpleName();
    protected ZoomMode zoomMode = ZoomMode.ZOOM_IN;
    /**
     * Set by a pinch step or a double tap, and cleared once scrollToHotSpot delivers the hot spot.
     */
    protected boolean hotSpotPending = false;
    /**
     * Pinch focus in view coordinates, reset to (0, 0) when a pinch begins and filled by its first
     * step.
     */
    private Point hotSpot = new Point();

    /**
     * When false, scale, double-tap and scroll callbacks return early, but single taps and long
     * presses still post events.
     */
    private boolean gestureEnabled = true;
    protected boolean inlineMode = false;

    public ZoomableFrame(Context context) {
        super(context);
        initGestures(context);
        viewScale = 0.0f;
    }


    public ZoomableFrame(Context context, boolean inlineMode) {
        super(context);
        this.inlineMode = inlineMode;
        initGestures(context);
        viewScale = 0.0f;
    }

    public void onReset() {

    }

    public void setListener(HotSpotListener listener) {
        this.listener = listener;
    }

    public float getViewScaleFactor() {
        return viewScale;
    }

    public boolean isZoomed() {
        return viewScale > 1.0f;
    }

    protected boolean isGestureEnabled() {
        return gestureEnabled;
    }

    protected void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    protected void initGestures(Context context) {
        scaleListener = new ScaleListener();
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, new GestureListener(), null, true);
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Long presses depend on this: GestureListener.onLongPress posts its event only while the
        // view is long-clickable.
        this.setLongClickable(true);
    }

    protected void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    protected void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * Climbs the ancestors until one has a non-zero width and height, then caps each side at the
     * usable screen size; a side still at zero takes the screen value. E.g. a 2000 by 800 parent
     * on a 1080 by 1920 screen gives 1080 by 800.
     */
    protected Rect getValidParentRect() {
        //the frame parent maybe is a scrollview, first, get parent rect.
        View parentView = this;
        Rect rcParent = new Rect(0, 0, 0, 0);
        View curParent;
        while (parentView.getParent() != null) {
            curParent = (View) parentView.getParent();
            int parentWidth = curParent.getWidth();
            int parentHeight = curParent.getHeight();
            if (parentWidth == 0 || parentHeight == 0) {
                // Climbs only while the next ancestor is a View, so the cast on the following pass
                // holds; otherwise the rect stays empty and falls back to the screen size.
                if (curParent.getParent() instanceof View) {//keep climbing while the parent is a view.
                    parentView = curParent;
                    continue;
                } else {
                    break;
                }
            }
            rcParent.set(0, 0, parentWidth, parentHeight);
            break;
        }

        Size screenSize = ActivityUtils.getUsableScreenSize(ApplicationDelegate.getContext());
        int parentWidth = rcParent.width();
        int parentHeight = rcParent.height();
        rcParent.set(0, 0, (parentWidth > screenSize.width || parentWidth == 0) ? (int) screenSize.width : parentWidth,
                (parentHeight > screenSize.height || parentHeight == 0) ? (int) screenSize.height : parentHeight);
        return rcParent;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        //Maybe the layout had changed, sync the hot spot position.
        scrollToHotSpot();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.logDebug(logTag, "onSizeChanged width=" + getWidth() + " height=" + getHeight());
        Logger.logDebug(logTag, "onSizeChanged w:h=(" + w + ":" + h + ") oldwh=(" + oldw + ":" + oldh + ")");
    }

    protected void scrollToHotSpot() {
        Logger.logDebug(logTag, "onScrollToHotSpot mHotSpot=" + hotSpot + " mScaleDeltaRatio=" + deltaScale);
        // Nothing is delivered while viewScale is below 1, including its initial 0, so a pending
        // hot spot waits for a layout after the scale reaches at least 1.
        if (hotSpotPending && !(viewScale < 1.0f)) {
            hotSpotPending = false;

            if (listener != null) {
                // A double tap sets lastEvent and a pinch step clears it, so whichever came last
                // picks the branch.
                if (lastEvent != null) {//double tap event.
                    //We need to convert the raw points to the scaled points.
                    Logger.logDebug(logTag, "e.x =" + lastEvent.getX()
                            + " e.y=" + lastEvent.getY()
                            + " deltaScale=" + deltaScale
                            + " mViewScale=" + viewScale);

                    // E.g. a tap at (50, 80) with deltaScale 1.5 gives (75, 120); this overwrites
                    // the stored pinch focus.
                    hotSpot.x = (int) (lastEvent.getX() * deltaScale);
                    hotSpot.y = (int) (lastEvent.getY() * deltaScale);

                    listener.onHotSpot(hotSpot);
                } else {
                    // The pinch focus is scaled by the current zoom, e.g. (100, 200) at viewScale
                    // 2 gives (200, 400); hotSpot itself keeps the unscaled focus.
                    Point targetSpot = new Point((int) (hotSpot.x * viewScale), (int) (hotSpot.y * viewScale));
                    Logger.logDebug(logTag, "onScrollToHotSpot targetSpot=" + targetSpot);
                    listener.onHotSpot(targetSpot);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.logDebug(logTag, "onFinishInflate width=" + getWidth() + " height=" + getHeight());
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bRet = false;
        if (scaleDetector != null) {
            if (scaleDetector != null) {
                bRet = scaleDetector.onTouchEvent(event);
            }
            // Short-circuit: while a pinch is in progress the gesture detector is not fed, so no
            // tap, double tap or scroll is detected mid-pinch. The result is true if either
            // detector consumed the event.
            if (!scaleDetector.isInProgress() && gestureDetector.onTouchEvent(event)) {
                bRet = true;
            } else {
                Logger.logDebug(logTag, "onTouchEvent, bRet =" + bRet);
            }
        }
        return bRet;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    protected void recordDoubleTap(MotionEvent e) {
        Logger.logDebug(logTag, "onDoubleTap. double tap enabled? " + doubleTapEnabled);
        if (doubleTapEnabled) {
            hotSpotPending = true;
            // A copy is kept because the event handed to the callback may be reused after it
            // returns.
            lastEvent = MotionEvent.obtain(e);
        }
    }

    protected boolean onScaleEvent(ScaleGestureDetector detector) {
        Logger.logDebug(logTag, "onScaled. mViewScale=" + viewScale);

        // E.g. viewScale 1.5 and factor 1.6 give 2.4, which is clamped to maxScale 2.0.
        float scaleFactor = viewScale * detector.getScaleFactor();
        Logger.logDebug(logTag, "onScaled. curspan=" + detector.getCurrentSpan() + " lastSpan=" + detector.getPreviousSpan()
                + " scaleFactor=" + detector.getScaleFactor() + " x=" + detector.getFocusX() + " y=" + detector.getFocusY());

        //Clamp the new scale between the min and max scale.
        if (detector.isInProgress()) {
            scaleFactor = Math.max(scaleFactor, minScale);
            scaleFactor = Math.min(scaleFactor, maxScale);

            viewScale = scaleFactor;

            // Only the first step of a pinch records the focus, so the hot spot stays where the
            // pinch began; a focus of exactly (0, 0) would be taken again on the next step.
            if (hotSpot.equals(0, 0)) {
                hotSpot.x = (int) detector.getFocusX();
                hotSpot.y = (int) detector.getFocusY();
            }
            hotSpotPending = true;
            // Clearing lastEvent makes scrollToHotSpot use the pinch focus instead of an earlier
            // double tap.
            lastEvent = null;

            // The layout pass ends in onLayout, which delivers the pending hot spot.
            requestLayout();
        }

        return true;
    }

    protected void onLongPressEvent(MotionEvent e) {
        Logger.logDebug(logTag, "onLongPress. ");
        Event event = new Event(111);
        // Long presses carry this frame as extra1, while single taps post the same code without
        // it.
        event.extra1 = this;
        SharedInstances.getSharedInstance().post(event);
    }

    protected void onSingleTapEvent(MotionEvent e) {
        Logger.logDebug(logTag, "onSingleTapConfirmed. ");
        Event event = new Event(111);
        SharedInstances.getSharedInstance().post(event);
    }

    private enum ZoomMode {
        ZOOM_IN,
        ZOOM_OUT
    }

    public interface HotSpotListener {
        void onHotSpot(Point hotspot);
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!isGestureEnabled()) {
                return false;
            }
            return onScaleEvent(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Logger.logDebug(logTag, "onScaled detector begin X=" + detector.getFocusX() + " y=" + detector.getFocusY());
            // Returning false makes the detector ignore the pinch, so onScale is not called for
            // it.
            if (!isGestureEnabled()) {
                return false;
            }
            // Clearing the hot spot lets the first onScale of this pinch record its focus.
            hotSpot.set(0, 0);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (!isGestureEnabled()) {
                return;
            }
            super.onScaleEnd(detector);
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Logger.logDebug(logTag, "onDoubleTap. double tap enabled? " + doubleTapEnabled);
            if (!isGestureEnabled()) {
                return false;
            }

            //Just record the last hot spot.
            recordDoubleTap(e);
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (isLongClickable()) {
                onLongPressEvent(e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleTapEvent(e);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (!isGestureEnabled()) {
                return false;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger.logDebug(logTag, "onSingleTapUp ");
            return super.onSingleTapUp(e);
        }
    }
}
