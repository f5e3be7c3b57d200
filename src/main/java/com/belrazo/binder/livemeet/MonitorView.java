/*
 * ImageView that shows one remote monitor by drawing an int[] ARGB pixel buffer into a bitmap
 * supplied by the meeting model and displaying that bitmap. initView stores the monitor size and
 * pixel buffer, then builds a Canvas over the bitmap. updateView redraws into that canvas and
 * invalidates the view, or retries the setup if no canvas exists yet. drawMonitor picks full-size
 * or half-size drawing based on halfSize. release drops the references to the buffers, bitmap,
 * canvas and monitor info without recycling the bitmap.
 */
package com.belrazo.binder.livemeet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.widget.ImageView;

import com.belrazo.binder.capture.DesktopTypes;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.Size;

public class MonitorView extends ImageView {
    private final static String TAG = MonitorView.class.getSimpleName();
    private Canvas canvas;
    private Bitmap screenBitmap;
    private Size monitorSize = new Size(0, 0);
    /**
     * Becomes null after release; getMonitorId and getMonitorRect then return -1 and an empty
     * rect.
     */
    private DesktopTypes.MonitorInfo monitorInfo;
    /**
     * Row-major pixels for the monitor, with a row stride equal to the monitor width; updateView
     * redraws from this array.
     */
    private int[] pixels;
    private int[] halfPixels;
    private boolean halfSize;

    public MonitorView(DesktopTypes.MonitorInfo monitor, Context context) {
        super(context);
        monitorInfo = monitor;
    }

    public int getMonitorId() {
        return monitorInfo != null ? monitorInfo.monitorId : -1;
    }

    public Rect getMonitorRect() {
        return monitorInfo != null ? monitorInfo.rect : new Rect(0, 0, 0, 0);
    }

    @SuppressLint("NewApi")
    @Override
    public Matrix getImageMatrix() {
        // Returns the view's own transform from getMatrix() instead of the drawable's image
        // matrix.
        return getMatrix();
    }

    public void release() {
        Logger.logDebug(TAG, "release");
        pixels = null;
        logRelease();
        screenBitmap = null;
        monitorInfo = null;
        canvas = null;
        halfPixels = null;
    }

    private void logRelease() {
        Logger.logDebug(TAG, "release");
    }

    public void initView(DesktopTypes.MonitorInfo monitorInfoEx, int[] pixels) {
        Logger.logDebug(TAG, "initView");
        monitorSize = new Size(monitorInfoEx.rect.width(), monitorInfoEx.rect.height());
        this.pixels = pixels;
        initBitmap();
    }

    private void initBitmap() {
        if (monitorSize.width > 0 && monitorSize.height > 0) {
            // The bitmap comes from the shared meeting model rather than being created here, so
            // its size is set elsewhere.
            screenBitmap = MeetManager.getMeetModel().getMonitorBitmap();
            if (screenBitmap != null && !(screenBitmap.isRecycled())) {
                // Drops the old canvas before a new one is built; System.gc is only a hint to the
                // runtime.
                if (canvas != null) {
                    canvas = null;
                    System.gc();
                }
                canvas = new Canvas(screenBitmap);
                // Draws the whole monitor rect, so the first frame shown is complete.
                drawMonitor(canvas, monitorInfo.rect);

                setImageBitmap(screenBitmap);
                setBackgroundColor(0xFF333333);
            } else {
                Logger.logDebug(TAG, "initBitmap ScreenShare Monitor Bitmap is NULL");
                screenBitmap = null;
            }
        }
    }

    public void updateView(Rect rcUpdated, int[] pixels) {
        Logger.logDebug(TAG, "updateView rcUpdated=" + rcUpdated.toString());
        // No canvas means initBitmap has not succeeded yet, either because the size is zero or no
        // bitmap was available, so it is retried.
        if (canvas != null) {
            // Redraws the whole monitor rect, not only rcUpdated.
            drawMonitor(canvas, monitorInfo.rect);
            invalidate();
        } else {
            initBitmap();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is skipped when the bitmap is missing or recycled, because drawing a recycled
        // bitmap throws.
        if (screenBitmap != null && !(screenBitmap.isRecycled())) {
            super.onDraw(canvas);
        }
    }

    private void drawMonitor(Canvas canvas, Rect rcUpdated) {
        if (halfSize) {
            drawHalfMonitor(canvas, rcUpdated);
        } else {
            drawFullMonitor(canvas, rcUpdated);
        }
    }

    private void drawFullMonitor(Canvas canvas, Rect rcUpdated) {
        if (!(screenBitmap.isRecycled())) {
            canvas.save();
            int monitorWidth = monitorInfo.rect.width();
            Rect localRect = getLocalRect(rcUpdated);
            int fixWidth = localRect.width();
            int fixHeight = localRect.height();
            int left = localRect.left;
            int top = localRect.top;
            // For the full monitor rect, the local rect is (0, 0, w, h), so the offset is 0, the
            // stride is w, and the whole frame is drawn at (0, 0).
            canvas.drawBitmap(pixels, left + top * fixWidth, monitorWidth, left, top, fixWidth, fixHeight, false, null);
            canvas.restore();
        }
    }

    private void drawHalfMonitor(Canvas canvas, Rect rcUpdated) {
        if (halfPixels != null) {
            canvas.save();
            fillHalfPixels(rcUpdated);

            // Halves the stride and the size; for example, a 1920x1080 monitor draws 960x540 with
            // a stride of 960.
            int monitorWidth = monitorInfo.rect.width() / 2;
            Rect localRect = getLocalRect(rcUpdated);

            int fixWidth = localRect.width() / 2;
            int fixHeight = localRect.height() / 2;
            int left = localRect.left;
            int top = localRect.top;
            int offsetStart = left + fixWidth * top / 2;
            canvas.drawBitmap(halfPixels, offsetStart, monitorWidth, left, top, fixWidth, fixHeight, false, null);
            canvas.restore();
        }
    }

    /**
     * Takes every second row and every second column, keeping the second pixel of each horizontal
     * pair. It stops at a quarter of pixels.length, the size of a half-by-half image. The break
     * only leaves the inner loop. Example: a 4x2 rect takes pixels 1 and 3 of row 0, and the limit
     * is 8/4 = 2.
     */
    private void fillHalfPixels(Rect rcUpdated) {
        Rect localRect = getLocalRect(rcUpdated);

        int width = localRect.width();
        int height = localRect.height();
        long leftColor;
        long rightColor;
        int indexOfHalf = 0;
        for (int i = 0; i < height; i += 2) {
            for (int j = 0; j < width; j += 2) {
                leftColor = pixels[i * width + j];
                rightColor = pixels[i * width + j + 1];

                if (indexOfHalf >= pixels.length / 4) {
                    Logger.logDebug(TAG, "i=" + i + "j=" + j + " indexOfHalf=" + indexOfHalf);
                    break;
                } else {
                    halfPixels[indexOfHalf++] = (int) rightColor;
                }
            }
        }
    }

    /**
     * Moves rcUpdated into monitor-local coordinates, then sets its size to the whole monitor.
     * Example: a monitor at (1920, 0) that is 1920x1080, with rcUpdated equal to the monitor rect,
     * gives (0, 0, 1920, 1080).
     */
    private Rect getLocalRect(Rect rcUpdated) {
        Rect monitorRect = monitorInfo.rect;
        Rect localRect = new Rect(rcUpdated);
        localRect.left -= monitorRect.left;
        localRect.top -= monitorRect.top;
        localRect.right = localRect.left + monitorRect.width();
        localRect.bottom = localRect.top + monitorRect.height();
        return localRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldh) {
        Logger.logError(TAG, "onSizeChanged w=" + w + " h=" + h + " oldW=" + oldW + " oldh=" + oldh);
        super.onSizeChanged(w, h, oldW, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.logError(TAG, "onLayout left=" + left + " right=" + right + " top=" + top + " bottom=" + bottom);
        super.onLayout(changed, left, top, right, bottom);
    }
}
