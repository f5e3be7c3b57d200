/*
 * Calls the wrapped listener's onWebSocketConnected when run; MainThreadListener posts it through
 * MainThreadPoster.
 */
package com.belrazo.binder;

class ConnectRunnable implements Runnable {
  final MainThreadListener owner;

  ConnectRunnable(MainThreadListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.listener.onWebSocketConnected();
  }
}
