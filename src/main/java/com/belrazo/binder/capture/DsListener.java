package com.belrazo.binder.capture;

import android.graphics.Rect;

import com.belrazo.binder.capture.DesktopTypes.CursorUpdate;
import com.belrazo.binder.capture.DesktopTypes.MonitorInfo;

/**
 * What a screen showing a shared desktop hears from DesktopShareController, on the main thread.
 */
public interface DsListener {
    void onShareStarted();

    void onShareStopped();

    void onSharePaused();

    void onShareError();

    void onMonitorAdded(MonitorInfo monitorInfo);

    void onMonitorBlocks(MonitorInfo monitorInfo, int[] pixels);

    void onMonitorFrame(MonitorInfo monitorInfo, Rect area, int[] pixels);

    void onCursorUpdate(CursorUpdate update);
}
