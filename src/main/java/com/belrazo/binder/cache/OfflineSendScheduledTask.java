/*
 * Timer task, created with a delay and a retry limit, that puts one request into a queue when it
 * fires. It marks the key dirty, tells the key's subscribers about client-visible changes only
 * when enqueueRequest reports some, then wakes a waiter on lock and asks the cache to schedule
 * sending.
 */
package com.belrazo.binder.cache;

import com.belrazo.binder.connection.TimerTask2;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.SerializableMessage;

class OfflineSendScheduledTask extends TimerTask2 {

  final ObjectCache manager;
  final OfflineRequestQueue queue;
  final OfflineRequest request;
  final String key;
  final Object lock;

  OfflineSendScheduledTask(ObjectCache manager, String name, long delay, int maxRetry, OfflineRequestQueue queue, OfflineRequest request, String key, Object lock) {
    super(name, delay, maxRetry);
    this.manager = manager;
    this.queue = queue;
    this.request = request;
    this.key = key;
    this.lock = lock;
  }

  @Override
  public void onFire()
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

    // notify must run while holding lock's monitor; it wakes one thread waiting on lock once the
    // request is already queued and subscribers have been told.
    synchronized (lock) {
      lock.notify();
    }
    // Runs after the enqueue, so the new request is already in the queue (or in pending when
    // offline) when sending is scheduled.
    manager.scheduleSend(queue);
  }
}
