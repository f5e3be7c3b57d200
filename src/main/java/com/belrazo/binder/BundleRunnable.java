/*
 * Hands a notification Bundle to the wrapped listener's onNotification when run;
 * MainThreadListener posts it through MainThreadPoster.
 */
package com.belrazo.binder;

import android.os.Bundle;

class BundleRunnable implements Runnable {
  final MainThreadListener owner;
  final Bundle bundle;

  BundleRunnable(MainThreadListener owner, Bundle bundle) {
    this.owner = owner;
    this.bundle = bundle;
  }

  @Override
  public void run() {
    owner.listener.onNotification(bundle);
  }
}
