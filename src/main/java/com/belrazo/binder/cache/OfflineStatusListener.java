package com.belrazo.binder.cache;

import com.belrazo.media.Messages.OfflineAction;

/**
 * Per-key status actions and a signal that the queues are drained.
 */
public interface OfflineStatusListener
{
  void onKeyAction(String key, OfflineAction action);

  void onQueueDrained();
}
