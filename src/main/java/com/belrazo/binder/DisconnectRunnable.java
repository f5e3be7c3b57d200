/*
 * Calls the wrapped listener's onWebSocketDisconnected when run; MainThreadListener posts it
 * through MainThreadPoster.
 */
package com.belrazo.binder;

class DisconnectRunnable implements Runnable {
  final MainThreadListener owner;

  DisconnectRunnable(MainThreadListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.listener.onWebSocketDisconnected();
  }
}
