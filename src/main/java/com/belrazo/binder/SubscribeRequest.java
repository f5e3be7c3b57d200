package com.belrazo.binder;

import com.belrazo.binder.cache.OfflineRequestListener;

/**
 * A board subscription waiting for the server's answer: which board, whether its queue existed
 * when the request was sent, and who asked.
 */
class SubscribeRequest {
    private final String boardKey;
    private final boolean existing;
    private final OfflineRequestListener listener;

    SubscribeRequest(String boardKey, boolean existing, OfflineRequestListener listener) {
        this.boardKey = boardKey;
        this.existing = existing;
        this.listener = listener;
    }

    String getBoardKey() {
        return boardKey;
    }

    boolean isExisting() {
        return existing;
    }

    OfflineRequestListener getListener() {
        return listener;
    }
}
