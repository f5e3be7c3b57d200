/*
 * Zoomable frame that receives desktop-share callbacks and hosts one MonitorContainerView, created
 * on the first monitor with a scale that fits that monitor into the parent. viewScale, minScale
 * and maxScale, inherited from ZoomableFrame, drive the sizing. onMeasure computes a fit scale
 * when none is set and makes this view at least as large as the parent. onLayout centers the
 * container at its scaled size, and a double tap switches between fit and 1:1. Pixel frames and
 * cursor updates go to the container. releaseViews detaches everything, releases the monitors and
 * drops the controller reference.
 */
package com.belrazo.binder.livemeet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.board.BoardBase;
import com.belrazo.binder.canvas.ZoomableFrame;
import com.belrazo.binder.capture.DesktopShareController;
import com.belrazo.binder.capture.DesktopTypes;
import com.belrazo.binder.util.Logger;

public class PageContainerView extends ZoomableFrame implements DesktopShareController.DsListener, MonitorContainerView.ViewSizeListener {
    private final static String TAG = PageContainerView.class.getSimpleName();
    /**
     * Singleton fetched in initGestures; it becomes null after releaseViews, which turns
     * syncMonitors into a no-op.
     */
    private DesktopShareController sessionManager;
    private final int defaultMode = 0;
    private MonitorContainerView monitorContainer;
    /**
     * The last rectangle from getValidParentRect; it is the target used when computing a fit
     * scale.
     */
    private Rect parentRect;

    public PageContainerView(Context context) {
        super(context);
        parentRect = new Rect();
    }

    @Override
    protected void initGestures(Context context) {
        Logger.logDebug(TAG, "PageContainerView initViews()");
        super.initGestures(context);
        // The container multiplies desktop pixels by viewScale, so a maximum of 1 means monitors
        // are never drawn larger than 1:1.
        this.setMaxScale(1f);

        sessionManager = DesktopShareController.getInstance();

        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.logDebug(TAG, "onAttachedToWindow");
    }

    public void syncMonitors() {
        if (sessionManager != null && sessionManager.isInitialized()) {
            sessionManager.syncMonitors();
        }
    }

    public void releaseViews() {
        Logger.logDebug(TAG, "PageContainerView releaseViews()");
        // Children are removed first; clearing the container's listener then stops
        // onViewSizeChanged callbacks before its monitors are released.
        this.removeAllViews();
        if (monitorContainer != null) {
            monitorContainer.setEventListener(null);
            monitorContainer.releaseChildViews();
        }
        monitorContainer = null;
        sessionManager = null;
    }

    /**
     * Returns the smaller ratio so the whole rect fits. Example: a 1000x600 parent and a 1920x1080
     * rect give about 0.521 and 0.556, so the result is 0.521. Callers check for a positive rect
     * size first.
     */
    private float computeFitScale(Rect parentRect, Rect rect) {
        float cX = parentRect.width() * 1.0f / rect.width();
        float cY = parentRect.height() * 1.0f / rect.height();

        return cX > cY ? cY : cX;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = getWidth();
        int h = getHeight();

        if (monitorContainer != null) {
            monitorContainer.setScaleFactor(viewScale);
            Rect allMonitorRect = monitorContainer.getAllMonitorsRect();
            if (allMonitorRect.width() > 0 && allMonitorRect.width() > 0) {
                int scaledWidth = (int) (allMonitorRect.width() * viewScale);
                int scaledHeight = (int) (allMonitorRect.height() * viewScale);

                // Centers using right and bottom as the available size. For example, right 1000
                // and a scaled width of 960 give fakeLeft 20; content larger than the space gets a
                // negative offset.
                int fakeLeft = (right - scaledWidth) / 2;
                int fakeTop = (bottom - scaledHeight) / 2;
                int fakeRight = fakeLeft + scaledWidth;
                int fakeBottom = fakeTop + scaledHeight;
                monitorContainer.layout(fakeLeft, fakeTop, fakeRight, fakeBottom);
            } else {
                monitorContainer.layout(left, top, right, bottom);
            }
        }

        scrollToHotSpot();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        parentRect = getValidParentRect();

        if (monitorContainer != null) {
            Rect mRect = monitorContainer.getAllMonitorsRect();
            if (mRect.width() > 0 && mRect.height() > 0) {
                // A viewScale of 0 or less means no fit has been computed yet. The fit becomes the
                // minimum zoom, so zooming out stops at the fitted view.
                if (viewScale <= 0) {
                    viewScale = computeFitScale(parentRect, mRect);
                    setMinScale(viewScale);
                }
            }
            monitorContainer.setScaleFactor(viewScale);
            int width = (int) (mRect.width() * viewScale);
            // The measured size is at least the parent's size, so a smaller container can be
            // centered inside it.
            if (width < parentRect.width()) width = parentRect.width();
            int height = (int) (mRect.height() * viewScale);
            if (height < parentRect.height()) height = parentRect.height();
            this.setMeasuredDimension(width, height);
            // The container is measured to exactly the same size; onLayout then gives it its
            // centered rectangle.
            monitorContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldh) {
        super.onSizeChanged(w, h, oldW, oldh);
    }

    public void setBoardPageViewModel(BoardBase pageModel) {
    }

    @Override
    protected void recordDoubleTap(MotionEvent e) {
        Logger.logError(TAG, "onDoubleTapped. double tap enabled? " + doubleTapEnabled);
        if (!doubleTapEnabled || monitorContainer == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) monitorContainer.getLayoutParams();
        float preScale = viewScale;
        // A container scale above minScale means the view is zoomed in, so the tap fits it back;
        // otherwise it switches to 1:1.
        if (monitorContainer.getScale() > minScale) {
            //view is zoomed. fit it.
            parentRect = getValidParentRect();

            // Ratio of the parent's size to this view's current size; the smaller of the two is
            // used.
            float mWidthScale = (float) parentRect.width() / getWidth();
            float mHeightScale = (float) parentRect.height() / getHeight();
            float mScale = mWidthScale > mHeightScale ? mHeightScale : mWidthScale;
            Logger.logError(TAG, "onDoubleTapped scale=" + mScale);
            lp.width = parentRect.width();
            lp.height = parentRect.height();
            monitorContainer.setScaleFactor(mScale);
            viewScale = minScale;
        } else {
            Rect r = monitorContainer.getAllMonitorsRect();
            lp.width = r.width();
            lp.height = r.height();
            monitorContainer.setScaleFactor(1);
            viewScale = maxScale;
        }

        // Ratio of the new scale to the old one, set before super.recordDoubleTap runs; for
        // example, going from 0.52 to 1 gives about 1.92.
        deltaScale = viewScale / preScale;

        // Requests a layout pass so the new layout params and scale take effect.
        super.requestLayout();
        super.recordDoubleTap(e);
    }

    @Override
    public void onMonitorBlocks(DesktopTypes.MonitorInfo monitorInfo, int[] pixels) {
        Logger.logWarning(TAG, "OnMointorShared monitor=" + monitorInfo.toString());
        if (monitorContainer == null) {
            // A zero-size first monitor is ignored, because computeFitScale would divide by zero.
            if (monitorInfo.rect.width() == 0 || monitorInfo.rect.height() == 0) {
                Logger.logError(TAG, "OnMointorShared monitor size is zero!!!");
                return;
            }
            parentRect = getValidParentRect();
            Rect r = monitorInfo.rect;
            viewScale = computeFitScale(parentRect, r);
            // Lowers the minimum zoom so the fit scale is allowed.
            if (viewScale < minScale) {
                setMinScale(viewScale);
            }

            int width = (int) (r.width() * viewScale);
            int height = (int) (r.height() * viewScale);

            // The container starts at the scaled size of this first monitor; onMeasure later sizes
            // it for the full union.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            monitorContainer = new MonitorContainerView(getContext());
            monitorContainer.setScaleFactor(viewScale);
            monitorContainer.setLayoutParams(lp);

            monitorContainer.setEventListener(this);

            this.addView(monitorContainer);
        }

        if (monitorContainer != null) {
            // Applied on every call, because zooming may have changed viewScale since the
            // container was created.
            monitorContainer.setScaleFactor(viewScale);
            monitorContainer.shareMonitor(monitorInfo, pixels);
        }
    }

    @Override
    public void onMonitorAdded(DesktopTypes.MonitorInfo monitorInfo) {
        Logger.logWarning(TAG, "OnMonitorUnshared monitor=" + monitorInfo.toString());
        if (monitorContainer != null) {
            // Pins the container's layout params to its current pixel size before the monitor's
            // view is removed.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(monitorContainer.getWidth(), monitorContainer.getHeight());
            monitorContainer.setLayoutParams(lp);
            monitorContainer.unsharedMonitor(monitorInfo);
        }
    }

    @Override
    public void onMonitorFrame(DesktopTypes.MonitorInfo monitorInfo, Rect rcUpdated, int[] pixels) {
        if (monitorContainer != null)
            monitorContainer.updateMonitor(monitorInfo, rcUpdated, pixels);
    }

    @Override
    public void onCursorUpdate(DesktopTypes.CursorUpdate data) {
        if (data != null) {
            Logger.logWarning(TAG, "OnMouseUpdate mouseInfo=" + data.toString());
            if (monitorContainer != null)
                monitorContainer.updateMouse(data);
        } else {
            Logger.logWarning(TAG, "OnMouseUpdate remove mouse");
        }
    }

    @Override
    public void onShareStarted() {
        Logger.logWarning(TAG, "OnDisconnected");
    }

    @Override
    public void onShareError() {
        Logger.logWarning(TAG, "OnConnected");
    }

    @Override
    public void onShareStopped() {
    }

    @Override
    public void onViewSizeChanged(DesktopTypes.BlockSize newSize) {
        if (parentRect == null) {
            return;
        }
        // Each change in the monitor set recomputes the fit scale, replacing any zoom the user
        // applied.
        parentRect = getValidParentRect();

        // Only the container calls this method, as the listener it was given, so monitorContainer
        // is set here.
        Rect mRect = monitorContainer.getAllMonitorsRect();
        if (mRect.width() > 0 && mRect.height() > 0) {
            viewScale = computeFitScale(parentRect, mRect);
            monitorContainer.setScaleFactor(viewScale);
        }
    }
}
