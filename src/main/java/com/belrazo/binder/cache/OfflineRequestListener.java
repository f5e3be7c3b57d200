/*
 * Callbacks a cache uses to report offline request upload progress, per-request and per-key
 * results, key state changes and queue events; the progress methods take a total count and a
 * success count.
 */
package com.belrazo.binder.cache;

import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.SerializableMessage;

public interface OfflineRequestListener
{
  public void onPageUploadProgress(OfflineRequest request, long total, long success);

  public void onRequestResult(OfflineRequest request, ClientResponse response);

  public void onKeyResult(String key, ClientResponse response);

  public void onKeyState(String key, SerializableMessage state);

  public void onKeyQueue(String key, OfflineRequestQueue queue);

  public void onResourceUploadProgress(OfflineRequest request, long total, long success);

  public void onKeyQueueFailed(String key, OfflineRequestQueue queue);
}
