/*
 * Task that, when executed, hands its queue back to the cache's sendNextRequest so the next queued
 * request can be sent.
 */
package com.belrazo.binder.cache;

import com.belrazo.binder.connection.ExecutableTask;

class OfflineRollbackTask extends ExecutableTask {
  final ObjectCache manager;
  final OfflineRequestQueue queue;

  OfflineRollbackTask(ObjectCache manager, String name, OfflineRequestQueue queue) {
    super(name);
    this.manager = manager;
    this.queue = queue;
  }

  @Override
  public void execute() {
    manager.sendNextRequest(queue);
  }
}
