package com.belrazo.binder.capture;

import android.graphics.Rect;
import android.util.Log;

import java.util.Arrays;

/**
 * Holds one monitor's full-screen ARGB pixels, row-major with a stride of the monitor width.
 */
public class MonitorData {

    public DesktopTypes.MonitorInfo screenInfo;
    private int[] pixels;
    final int background = 0xFF585F61;

    public MonitorData(DesktopTypes.MonitorInfo screenInfo) {
        this.screenInfo = screenInfo;
        int pixelNum = screenInfo.rect.width() * screenInfo.rect.height();
        pixels = null;
        try {
            // Size is width times height of the monitor rect; a 1280x720 monitor needs 921600
            // ints.
            pixels = new int[pixelNum];
        } catch (Exception e) {
            System.gc();
        }
        // Fills with an opaque grey so areas not yet received show a neutral background.
        Arrays.fill(pixels, background);
    }

    public void setScreenInfo(DesktopTypes.MonitorInfo screenInfo) {
        // Stores a copy of the info, so later changes to the caller's object do not move this
        // monitor.
        this.screenInfo = new DesktopTypes.MonitorInfo(screenInfo);
        // The pixel array keeps its old size; only its contents are reset to the background.
        Arrays.fill(pixels, background);
    }

    public int[] getPixels() {
        return pixels;
    }

    public boolean offsetToScreen(Rect regionRect) {
        // Turns monitor-local coordinates into screen coordinates by adding the monitor's top-left
        // corner.
        regionRect.offset(screenInfo.rect.left, screenInfo.rect.top);
        return true;
    }

    public boolean offsetFromScreen(Rect regionRect) {
        regionRect.offset(-screenInfo.rect.left, -screenInfo.rect.top);
        return true;
    }

    public boolean updateScreenData(DesktopTypes.FrameBuffer screenData) {
        if (screenData == null) {
            Log.w("CMonitorData", "UpdateScreenData screenData is NULL");
            return false;
        }
        if (screenData.bitmap == null) {
            Log.w("CMonitorData", "UpdateScreenData screenData.bmpScreen is NULL");
            return false;
        }
        int width = screenData.bitmap.getWidth();
        int height = screenData.bitmap.getHeight();
        // The array only grows; a larger existing buffer is reused and keeps stale pixels past
        // width * height.
        if (pixels == null || pixels.length < width * height) {
            pixels = new int[width * height];
        }
        if (screenData.bitmap.isRecycled()) {
            Log.w("CMonitorData", "UpdateScreenData screenData.bmpScreen is recycled");
            return false;
        }
        // Reads rows with a stride equal to the bitmap width, so pixels end up packed with no
        // padding.
        screenData.bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    public boolean copyRegion(int[] data, Rect dirtyRect) {
        if (data == null) {
            return false;
        }
        // dirtyRect is in this monitor's coordinates and data holds just that rect, rows packed
        // back to back.
        int len = copyPixels(data, dirtyRect, pixels, screenInfo.rect, 32);
        return len > 0;
    }

    /**
     * data is only the dirty rect region
     *
     * @param source     the rect region
     * @param sourceRect rect in whole screen
     * @param dest       the whole screen data
     * @param destRect   whole screen's size rect
     * @param bpp        bits per pixel; only 32 is supported
     * @return number of pixels copied, or 0 if nothing was copied
     */
    public int copyPixels(int[] source, Rect sourceRect, int[] dest,
                          Rect destRect, int bpp) {
        if (source == null || sourceRect == null || dest == null || destRect == null) {
            return 0;
        }
        if (bpp != 32) {
            return 0;
        }
        int destWidth = destRect.width();
        int destHeight = destRect.height();
        int sourceWidth = sourceRect.width();
        int sourceHeight = sourceRect.height();
        // Only the bottom and left edges are checked; the caller keeps the rect inside the
        // destination.
        if (sourceRect.bottom > destHeight || sourceRect.left >= destWidth) {
            return 0;
        }
        // Example: with a 100-wide destination and a rect at (10, 5) the first row starts at 5 *
        // 100 + 10 = 510.
        int destOff = sourceRect.top * destWidth + sourceRect.left;
        int sourceOffs = 0;
        for (int y = sourceRect.top; y < sourceRect.bottom; y++) {
            System.arraycopy(source, sourceOffs, dest, destOff, sourceWidth);
            sourceOffs += sourceWidth;
            destOff += destWidth;
        }
        return sourceWidth * sourceHeight;
    }
}
