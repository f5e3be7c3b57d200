/*
 * Callbacks for a per-key session action and for a drained queue.
 */
package com.belrazo.binder.cache;

import com.belrazo.media.Messages.Session;

public interface OfflineStatusListener
{
  void onKeyAction(String key, Session action);

  void onQueueDrained();
}
