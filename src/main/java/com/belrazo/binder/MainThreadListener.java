/*
 * Wraps a BinderEventListener so that no event reaches it directly. Each event is packed with its
 * arguments into a small Runnable that holds this wrapper, and that Runnable is posted to
 * MainThreadPoster. When it runs, it reads the wrapped listener and calls the same-named callback.
 * Each method returns as soon as the event is posted.
 */
package com.belrazo.binder;

import android.os.Bundle;

import java.util.Map;

public class MainThreadListener implements BinderEventListener {
  /**
   * Each posted Runnable reads this field when it runs, not when it is posted, so replacing it
   * also redirects events that are already queued.
   */
  BinderEventListener listener = null;

  public MainThreadListener(BinderEventListener l) {
    listener = l;
  }

  @Override
  public void onWebSocketConnected() {
    MainThreadPoster.getInstance().post(new ConnectRunnable(this));
  }

  @Override
  public void onWebSocketDisconnected() {
    MainThreadPoster.getInstance().post(new DisconnectRunnable(this));
  }

  @Override
  public void onProxyAuthFailed() {
    MainThreadPoster.getInstance().post(new ReconnectRunnable(this));
  }

  @Override
  public void onUserStateChanged(UserState state) {
    MainThreadPoster.getInstance().post(new UserStateRunnable(this, state));
  }

  @Override
  public void onNetworkStateChanged(boolean available) {
    MainThreadPoster.getInstance().post(new BooleanRunnable(this, available));
  }

  @Override
  public void onGroupStatusChanged() {
    MainThreadPoster.getInstance().post(new ErrorRunnable(this));
  }

  @Override
  public void onPresenceChanged(Map<String, Boolean> presence) {
    MainThreadPoster.getInstance().post(new MapRunnable(this, presence));
  }

  @Override
  public void onNotification(Bundle data) {
    MainThreadPoster.getInstance().post(new BundleRunnable(this, data));
  }
}
