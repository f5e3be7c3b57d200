/*
 * Runs the offline logout as a reactor task. It saves a trimmed pending-logout copy of the user
 * and resets state, asks the web socket to send a logout, then marks itself done under lock and
 * wakes the thread waiting there.
 */
package com.belrazo.binder;

import com.belrazo.binder.connection.ExecutableTask;

class LogoutOfflineTask extends ExecutableTask {
  final UserManager owner;
  final Object lock;

  LogoutOfflineTask(UserManager owner, String name, Object lock) {
    super(name);
    this.owner = owner;
    this.lock = lock;
  }

  @Override
  public void execute() {
    owner.saveUserOnLogout();
    owner.client.getWebSocket().sendLogout(owner.getUserId(), owner.getLoginToken());
    synchronized (lock) {
      this.setDone(true);
      lock.notify();
    }
  }
}
