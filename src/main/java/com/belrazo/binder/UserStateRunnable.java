/*
 * Delivers a UserState to the wrapped listener's onUserStateChanged when run; MainThreadListener
 * posts it through MainThreadPoster.
 */
package com.belrazo.binder;

class UserStateRunnable implements Runnable {
  final MainThreadListener owner;
  final UserState state;

  UserStateRunnable(MainThreadListener owner, UserState state) {
    this.owner = owner;
    this.state = state;
  }

  @Override
  public void run() {
    owner.listener.onUserStateChanged(state);
  }
}
