package com.belrazo.binder.capture;

/**
 * Callbacks a monitor view gets for session setup, attendee changes, block and tile pushes and
 * mouse status.
 */
public interface MonitorListener {
    void onProxyAuthFailed();

    boolean applySession(DesktopTypes.SharingInfo shareScreen);

    boolean onStarted(int errorCode);

    boolean removeBlocks(DesktopTypes.BlockInfo[] blocks, int pos);

    boolean pushTiles(DesktopTypes.BlockCacheEntry[] entries, int pos);

    boolean pushBlocks(DesktopTypes.BlockInfo[] blocks, int pos);

    boolean onClosed(int errorCode);

    boolean onJoined(int errorCode);

    boolean handleStatus(DesktopTypes.MouseInfo mouseInfo);

    boolean onOpened();

    boolean onStopped();

    boolean onLeft();
}
