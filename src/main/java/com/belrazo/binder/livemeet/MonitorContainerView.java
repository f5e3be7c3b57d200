/*
 * Holds one MonitorView per shared remote monitor, plus an optional CursorView, and lays them out
 * so the monitors keep their relative desktop arrangement, scaled by a factor set from outside and
 * centered in this view. The union of all monitor rectangles is the shared coordinate space: each
 * monitor is placed by its offset from the union's top-left, and cursor positions are converted
 * into it before scaling. shareMonitor and unsharedMonitor add and remove monitor views,
 * updateMonitor forwards pixel updates, and updateMouse creates, moves or hides the cursor. After
 * each share, the ViewSizeListener receives the unscaled size of the union.
 */
package com.belrazo.binder.livemeet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.capture.DesktopTypes;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MonitorContainerView extends FrameLayout {
    private final static String TAG = MonitorContainerView.class.getSimpleName();
    /**
     * findMonitorView searches this list linearly by monitor id and returns the first match.
     */
    private List<MonitorView> monitorViews = new ArrayList<MonitorView>();
    private CursorView cursorView;

    /**
     * Scratch objects reused for every monitor on each layout pass, so no allocation happens per
     * monitor.
     */
    private DesktopTypes.BlockSize scaledMonitorSize = new DesktopTypes.BlockSize();
    private Rect monitorDrawRect = new Rect();

    private Point monitorOffset = new Point();
    private Rect clientRect = new Rect();

    private ViewSizeListener listener;
    /**
     * Stays 0 until setScaleFactor is called; at 0 every scaled size and position comes out as 0.
     */
    private float scale = 0;
    private DesktopTypes.BlockSize clientSize = new DesktopTypes.BlockSize();

    /**
     * Cached union; once the list is empty, getAllMonitorsRect keeps returning the last cached
     * value.
     */
    private Rect allMonitorsRect = new Rect();

    public MonitorContainerView(Context context) {
        super(context);
        initView();
    }

    public void setEventListener(ViewSizeListener listener) {
        this.listener = listener;
    }

    public void releaseChildViews() {
        Logger.logDebug(TAG, "releaseChildViews");
        // iterate over a copy, removeMonitorView() removes from the list
        for (MonitorView monitorView : new ArrayList<MonitorView>(monitorViews)) {
            monitorView.release();
            removeMonitorView(monitorView);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldh) {
        Logger.logError(TAG, "onSizeChanged w=" + w + " h=" + h + " oldW=" + oldW + " oldh=" + oldh);
        // A zero width or height is ignored, so clientSize keeps the last real size.
        if (w != 0 && h != 0) {
            clientSize.width = w;
            clientSize.height = h;
            Logger.logError(TAG, "onSizeChanged mMyClientSize=" + clientSize.toString());
        }
        super.onSizeChanged(w, h, oldW, oldh);
    }

    public void shareMonitor(DesktopTypes.MonitorInfo monitorInfo, int[] pixels) {
        Logger.logError(TAG, "shareMointor the monitor id=" + monitorInfo.monitorId + " total monitorViews=" + monitorViews.size());
        MonitorView monView = findMonitorView(monitorInfo.monitorId);
        if (monView == null) {
            Logger.logWarning(TAG, "shareMointor doesn't have the monitor id=" + monitorInfo.monitorId);
            monView = new MonitorView(monitorInfo, this.getContext());
            monitorViews.add(monView);
            // A new monitor view starts at this container's current size; layoutMonitors then
            // gives it its scaled rectangle.
            LayoutParams lp = new LayoutParams(getWidth(), getHeight());
            monView.setLayoutParams(lp);
            addView(monView);
        }
        // Recomputed after the add, so the union includes the new monitor.
        allMonitorsRect = getAllMonitorsRect();
        monView.initView(monitorInfo, pixels);

        super.requestLayout();
        // Lays out right away so the new monitor appears without waiting for the pass requested
        // above.
        layoutMonitors(0, 0, getWidth(), getHeight());
        if (listener != null) {
            // Reports the unscaled union size, for example 3840x1080 for two side-by-side
            // 1920x1080 monitors.
            listener.onViewSizeChanged(getAllViewsSize());
        }
    }

    public void unsharedMonitor(DesktopTypes.MonitorInfo monitorInfo) {
        Logger.logError(TAG, "unsharedMonitor the monitor id=" + monitorInfo.monitorId + " total Monitor Views=" + monitorViews.size());
        MonitorView monView = findMonitorView(monitorInfo.monitorId);
        allMonitorsRect = getAllMonitorsRect();
        if (monView != null) {
            if (monitorViews.size() == 0) {
                this.setVisibility(View.INVISIBLE);
            }
            removeMonitorView(monView);
            // Lays out again using the last client rectangle stored by layoutMonitors.
            layout(clientRect.left, clientRect.top, clientRect.right, clientRect.bottom);
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales innerRect by scale and centers it inside outerRect, giving offsets relative to
     * outerRect's origin. A dimension that does not fit keeps offset 0, so the content is anchored
     * at the top or left edge. Example: inner 1920x1080 at scale 0.5 is 960x540; in a 1000x600
     * outer rect that gives left 20, top 30 and the result (20, 30, 980, 570).
     */
    protected Rect getScaledCenteredRect(Rect innerRect, Rect outerRect) {
        Rect result = new Rect();
        int left = 0;
        int top = 0;

        int scaledWidth = (int) (innerRect.width() * scale);
        int scaledHeight = (int) (innerRect.height() * scale);

        if (scaledWidth < outerRect.width()) {
            left = (outerRect.width() - scaledWidth) / 2;
        }
        if (scaledHeight < outerRect.height()) {
            top = (outerRect.height() - scaledHeight) / 2;
        }
        result.set(left, top, left + scaledWidth, top + scaledHeight);
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        layoutMonitors(left, top, right, bottom);
    }

    /**
     * Places each monitor at offsetRect's origin plus its scaled offset from the union's top-left.
     * Example: the union is (0,0,3840,1080) at scale 0.25 and the client is 1000x600, so
     * offsetRect is (20,165,980,435); a monitor at left 1920 gets x = 20 + 480 = 500.
     */
    private void layoutMonitors(int left, int top, int right, int bottom) {
        Rect allMonitorRect = getAllMonitorsRect();
        // Skips the pass while this view has no width or no monitor has area, so no zero-sized
        // layout is applied.
        if (right != 0 && allMonitorRect.width() != 0 && allMonitorRect.height() != 0) {
            float mScale = scale;

            // right and bottom are stored as the size; they equal the width and height only when
            // left and top are 0, as in the call from shareMonitor.
            clientSize.width = right;
            clientSize.height = bottom;
            clientRect.set(left, top, right, bottom);
            Rect offsetRect = getScaledCenteredRect(allMonitorRect, clientRect);

            for (int index = 0; index < monitorViews.size(); index++) {
                MonitorView monitorView = monitorViews.get(index);
                Rect monitorRect = monitorView.getMonitorRect();
                scaledMonitorSize.width = (long) (monitorRect.width() * mScale);
                scaledMonitorSize.height = (long) (monitorRect.height() * mScale);

                monitorOffset.x = offsetRect.left + (int) ((monitorRect.left - allMonitorRect.left) * mScale);
                monitorOffset.y = offsetRect.top + (int) ((monitorRect.top - allMonitorRect.top) * mScale);

                monitorDrawRect.set(monitorOffset.x, monitorOffset.y,
                        (int) (monitorOffset.x + scaledMonitorSize.width),
                        (int) (monitorOffset.y + scaledMonitorSize.height));
                monitorView.layout(monitorDrawRect.left, monitorDrawRect.top, monitorDrawRect.right, monitorDrawRect.bottom);
            }
            if (cursorView != null) {
                cursorView.setScaleFactor(mScale);
                // The cursor view covers exactly the scaled union, so cursor coordinates scaled in
                // updateMouse are measured from the union's top-left.
                cursorView.layout(offsetRect.left, offsetRect.top, offsetRect.right, offsetRect.bottom);
            }
        }
    }

    public void initView() {
        this.setBackgroundColor(Color.rgb(88, 95, 97));
    }

    public void updateMonitor(DesktopTypes.MonitorInfo monitorInfo, Rect rcUpdated, int[] pixels) {
        MonitorView monView = findMonitorView(monitorInfo.monitorId);
        if (monView != null) {
            monView.updateView(rcUpdated, pixels);
        } else {
            Logger.logError(TAG, "updateMonitor can't find monView id=" + monitorInfo.monitorId);
        }
    }

    public void updateMouse(DesktopTypes.CursorUpdate mouseInfo) {
        // A null update hides the pointer but keeps the cursor view for later reuse.
        if (mouseInfo == null) {
            if (cursorView != null) {
                cursorView.hideCursor();
            }
        } else {
            if (cursorView == null) {
                cursorView = new CursorView(getContext());
                // A new cursor view takes the current scale, so its first placement matches the
                // monitors.
                cursorView.setScaleFactor(scale);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 0;
                lp.topMargin = 0;
                cursorView.setLayoutParams(lp);

                addView(cursorView);
            }
            // A shape update only comes with imageData; otherwise the current bitmap stays.
            // hideCursor detaches the image, and setCursor attaches it again.
            if (mouseInfo.shape.imageData != null) {
                if (cursorView != null) {
                    cursorView.hideCursor();
                    Bitmap bt = BitmapFactory.decodeByteArray(mouseInfo.shape.imageData, 0, mouseInfo.shape.imageData.length);
                    cursorView.setCursor(bt);
                }
            }

            Point globalPoint = toGlobalPoint(mouseInfo.position, mouseInfo.monitorId);
            // The unscaled position is stored so CursorView's onLayout can place the cursor again
            // after a scale change.
            cursorView.setCursorPos(globalPoint);

            // For example, global (2000, 300) at scale 0.25 becomes (500, 75).
            globalPoint.x = (int) (globalPoint.x * scale);
            globalPoint.y = (int) (globalPoint.y * scale);

            cursorView.placeCursor(globalPoint.x, globalPoint.y);
        }

    }

    /**
     * Adds the monitor's offset from the union's top-left to the local point. Example: a monitor
     * at (1920, 0) and a union starting at (0, 0) turn local (80, 300) into (2000, 300). An
     * unknown id yields an empty rect at (0, 0), so the offset is just minus the union's origin.
     */
    private Point toGlobalPoint(Point localPoint, int monId) {
        Point result = new Point();
        Rect monRect = getMonitorRectById(monId);
        Rect monitorRect = this.getAllMonitorsRect();
        int left = monRect.left - monitorRect.left;
        int top = monRect.top - monitorRect.top;
        result.x = localPoint.x + left;
        result.y = top + localPoint.y;

        return result;
    }

    private MonitorView findMonitorView(int monId) {
        for (int index = 0; index < monitorViews.size(); index++) {
            if (monitorViews.get(index).getMonitorId() == monId) {
                return monitorViews.get(index);
            }
        }
        return null;
    }

    /**
     * Releases the view's data, drops it from the list, then removes the matching child view.
     */
    private void removeMonitorView(MonitorView monView) {
        monView.release();
        monitorViews.remove(monView);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == monView) {
                removeViewAt(i);
                break;
            }
        }
    }

    public DesktopTypes.BlockSize getAllViewsSize() {
        Rect monitorsRect = getAllMonitorsRect();
        return new DesktopTypes.BlockSize(monitorsRect.width(), monitorsRect.height());
    }

    /**
     * Copies the first rect, so union() grows the copy and not a monitor's own rect. With no
     * monitors, it returns the cached field object itself.
     */
    public Rect getAllMonitorsRect() {
        Rect result = null;
        if (monitorViews.size() == 0) {
            result = allMonitorsRect;
        } else {
            result = new Rect(monitorViews.get(0).getMonitorRect());

            for (int index = 1; index < monitorViews.size(); index++) {
                result.union(monitorViews.get(index).getMonitorRect());
            }
            allMonitorsRect = result;
        }
        return result;
    }

    /**
     * Returns a copy of the matching monitor's rect, or an empty Rect if the id is not found.
     */
    private Rect getMonitorRectById(int monId) {
        Rect result = new Rect();

        for (int index = 0; index < monitorViews.size(); index++) {
            if (monitorViews.get(index).getMonitorId() == monId) {
                result = new Rect(monitorViews.get(index).getMonitorRect());
                break;
            }
        }
        return result;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Also passes the factor to the cursor, so its size and position match the monitors; this call
     * does not lay anything out itself.
     */
    public void setScaleFactor(float factor) {
        Logger.logError(TAG, "setScaleFactor factor=" + factor);
        scale = factor;
        if (cursorView != null) {
            cursorView.setScaleFactor(factor);
        }

    }

    /**
     * Returns the live field, so callers see later updates made by layoutMonitors.
     */
    public Rect getClientRect() {
        return clientRect;
    }

    public interface ViewSizeListener {
        public void onViewSizeChanged(DesktopTypes.BlockSize newSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
