/*
 * Passes a network-availability flag to the wrapped listener's onNetworkStateChanged when run;
 * MainThreadListener posts it through MainThreadPoster.
 */
package com.belrazo.binder;

class BooleanRunnable implements Runnable {
  final MainThreadListener owner;
  final boolean available;

  BooleanRunnable(MainThreadListener owner, boolean available) {
    this.owner = owner;
    this.available = available;
  }

  @Override
  public void run() {
    owner.listener.onNetworkStateChanged(available);
  }
}
