package com.belrazo.binder.resource;

import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;

/**
 * Listener of one resource transfer (download or upload) run by ResourceManager. Calls arrive on
 * the reactor thread, each with the tag the caller gave.
 */
public interface BinderListener {
    /** Bytes moved so far of total. */
    void onProgress(Object tag, String url, long current, long total);

    /** The transfer failed. */
    void onDone(Object tag, String url);

    /** The transfer finished; path is where the file now is. */
    void onRemoved(Object tag, String url, String path);

    /** An upload finished and the server answered for the request it carried. */
    void onDataChanged(Object tag, String url, String path, OfflineRequest request, ClientResponse response);
}
