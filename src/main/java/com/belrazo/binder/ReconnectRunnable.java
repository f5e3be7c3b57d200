/*
 * Calls the wrapped listener's onProxyAuthFailed when run; MainThreadListener posts it when proxy
 * authentication fails.
 */
package com.belrazo.binder;

class ReconnectRunnable implements Runnable {
  final MainThreadListener owner;

  ReconnectRunnable(MainThreadListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.listener.onProxyAuthFailed();
  }
}
