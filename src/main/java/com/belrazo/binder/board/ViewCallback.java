/*
 * Declares seventeen view callbacks with no behaviour of their own. There are added, removed and
 * changed variants for PageRef, FeedItem and PageItem, state notifications that carry a
 * PageIdHolder, a progress update with a float, and onEmpty and onIdle, which take no arguments.
 */
package com.belrazo.binder.board;

public interface ViewCallback {

    void onEmpty();

    void onOpened(PageIdHolder intent);

    void onProgress(PageIdHolder object, float progress);

    void onPageAdded(PageRef page);

    void onSlideAdded(FeedItem cmd);

    void onItemAdded(PageItem state);

    void onIdle();

    void onClosed(PageIdHolder intent);

    void onPageRemoved(PageRef page);

    void onSlideRemoved(FeedItem cmd);

    void onItemRemoved(PageItem state);

    void onSaved(PageIdHolder intent);

    void onPageChanged(PageRef page);

    void onSlideChanged(FeedItem cmd);

    void onItemChanged(PageItem state);

    void onLoading(PageIdHolder intent);

    void onError(PageIdHolder intent);
}
