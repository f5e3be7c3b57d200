package com.belrazo.binder.resource;

import com.belrazo.media.Messages.OfflineRequest;

/**
 * One download or upload waiting in, or taken from, ResourceManager's queues.
 */
class TransferItem {
    private final String url;
    private final String path;
    private final String hash;
    private final MarkupHelper type;
    final BinderListener listener;
    private final Object tag;
    private boolean initialize = false;
    private boolean cache = true;
    private OfflineRequest offlineRequest = null;

    TransferItem(String url, String path, String hash, MarkupHelper type, BinderListener listener, Object tag) {
        this.url = url;
        this.path = path;
        this.hash = hash;
        this.type = type;
        this.listener = listener;
        this.tag = tag;
    }

    String getUrl() {
        return url;
    }

    String getPath() {
        return path;
    }

    String getHash() {
        return hash;
    }

    MarkupHelper getType() {
        return type;
    }

    BinderListener getListener() {
        return listener;
    }

    Object getTag() {
        return tag;
    }

    void setInitialize(boolean initialize) {
        this.initialize = initialize;
    }

    boolean isInitialize() {
        return initialize;
    }

    void setCache(boolean cache) {
        this.cache = cache;
    }

    /** An uploaded file that is not kept in the resource cache is deleted after the upload. */
    boolean isTemporary() {
        return !cache;
    }

    OfflineRequest getOfflineRequest() {
        return offlineRequest;
    }

    void setOfflineRequest(OfflineRequest offlineRequest) {
        this.offlineRequest = offlineRequest;
    }
}
