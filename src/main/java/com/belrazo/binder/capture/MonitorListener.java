package com.belrazo.binder.capture;

/**
 * Callbacks a monitor view gets for session setup, attendee changes, block and tile pushes and
 * mouse status.
 */
public interface MonitorListener {
    void reset();

    boolean applySession(DesktopTypes.SharingInfo shareScreen);

    boolean removeAttendee(int deviceId);

    boolean removeBlocks(DesktopTypes.BlockInfo[] blocks, int pos);

    boolean pushTiles(DesktopTypes.BlockCacheEntry[] entries, int pos);

    boolean pushBlocks(DesktopTypes.BlockInfo[] blocks, int pos);

    boolean isAttendeeVisible(int deviceId);

    boolean isRemoved(int deviceId);

    boolean handleStatus(DesktopTypes.MouseInfo mouseInfo);

    boolean isReady();

    boolean isPaused();

    boolean isRunning();
}
