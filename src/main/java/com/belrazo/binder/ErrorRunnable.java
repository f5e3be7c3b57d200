/*
 * Calls the wrapped listener's onGroupStatusChanged when run; MainThreadListener posts it through
 * MainThreadPoster.
 */
package com.belrazo.binder;

class ErrorRunnable implements Runnable {
  final MainThreadListener owner;

  ErrorRunnable(MainThreadListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.listener.onGroupStatusChanged();
  }
}
