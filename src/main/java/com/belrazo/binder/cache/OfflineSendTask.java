/*
 * Task that does the same enqueue, dirty marking and subscriber notification as the scheduled
 * variant, but runs as soon as it is executed. Completion is signalled through both the task's
 * done flag and lock, and sending is scheduled afterwards.
 */
package com.belrazo.binder.cache;

import com.belrazo.binder.connection.ExecutableTask;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.SerializableMessage;

class OfflineSendTask extends ExecutableTask {
  final ObjectCache manager;
  final OfflineRequestQueue queue;
  final OfflineRequest request;
  final String key;
  final Object lock;

  OfflineSendTask(ObjectCache manager, String name, OfflineRequestQueue queue, OfflineRequest request, String key, Object lock) {
    super(name);
    this.manager = manager;
    this.queue = queue;
    this.request = request;
    this.key = key;
    this.lock = lock;
  }

  @Override
  public void execute()
  {
    ObjectCache.LOG.warn("OfflineSendRequest begin");
    long start = System.currentTimeMillis();
    SerializableMessage.SerializableMessageBuilder changes = SerializableMessage.newBuilder();
    boolean result = queue.enqueueRequest(request, changes);
    manager.markDirty(key);
    ObjectCache.LOG.info("offline send request, key=" + key
        + ", changed=" + result
        + ", queued=" + queue.getQueueSize());
    if (result) {
      manager.notifySubscribers(key, changes.build());
    }
    else {
      ObjectCache.LOG.debug("no relevant changes detected, key=" + key
          + ", queued=" + queue.getQueueSize());
    }
    ObjectCache.LOG.warn("OfflineSendRequest end, cost=" + (System.currentTimeMillis() - start));

    synchronized (lock) {
      // Setting done under the same monitor before notify lets a thread waiting on lock see the
      // flag set as soon as it wakes.
      setDone(true);
      lock.notify();
    }

    manager.scheduleSend(queue);
  }
}
